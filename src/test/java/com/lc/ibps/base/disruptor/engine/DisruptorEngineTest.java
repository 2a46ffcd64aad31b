/*
 * Each test sets keys in a shared map, builds or starts an engine, then publishes numbered models
 * that record their runs. It waits on a latch and checks that each model ran exactly once on
 * threads named disruptor-N. The map is read live through one environment, so keys must be set
 * before the engine reads them.
 */
package com.lc.ibps.base.disruptor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.junit.Before;
import org.junit.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.YieldingWaitStrategy;

/**
 * DisruptorEngine 测试：引擎只保留第一个 Environment，所有测试共用一个可改的 Environment
 */
public class DisruptorEngineTest {

	private static final Map<String, Object> SETTINGS = new HashMap<String, Object>();
	private static final StandardEnvironment ENV = new StandardEnvironment();
	static {
		ENV.getPropertySources().addFirst(new MapPropertySource("test", SETTINGS));
	}

	private AtomicIntegerArray runs;
	private Map<String, Boolean> threads;
	private CountDownLatch done;

	/**
	 * The map is static, so without clearing it a key set by one test would leak into the next.
	 */
	@Before
	public void clearSettings() {
		SETTINGS.clear();
	}

	/**
	 * Each call replaces the counters, thread set and latch, so the checks see only this batch;
	 * model i increments slot i.
	 */
	private void publish(DisruptorEngine engine, int count) {
		runs = new AtomicIntegerArray(count);
		threads = new ConcurrentHashMap<String, Boolean>();
		done = new CountDownLatch(count);
		for (int i = 0; i < count; i++) {
			final int index = i;
			engine.publishEvent(new DisruptorModel() {
				@Override
				public void execute() {
					runs.incrementAndGet(index);
					threads.put(Thread.currentThread().getName(), Boolean.TRUE);
					done.countDown();
				}
			});
		}
	}

	private void assertEachRanOnceOnPool() throws InterruptedException {
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// This pause after the latch reaches zero gives a model that ran twice time to push its
		// counter to 2 before the check.
		Thread.sleep(50);
		for (int i = 0; i < runs.length(); i++) {
			assertEquals(1, runs.get(i));
		}
		for (String name : threads.keySet()) {
			assertTrue(name, name.matches("disruptor-\\d+"));
		}
	}

	@Test
	public void publishStartsFromSettingsAndRunsEachModelOnce() throws Exception {
		// Publishing 20 models through 8 slots forces the ring to reuse its slots.
		SETTINGS.put("disruptor.bufferSize", "8");
		SETTINGS.put("disruptor.threadSize", "3");
		DisruptorEngine engine = new DisruptorEngine(ENV);
		publish(engine, 20);
		assertEachRanOnceOnPool();
		engine.destroy();
	}

	@Test
	public void explicitStartWithWaitStrategy() throws Exception {
		DisruptorEngine engine = new DisruptorEngine(ENV);
		engine.start(false, 4, 2, new YieldingWaitStrategy());
		publish(engine, 10);
		assertEachRanOnceOnPool();
		engine.destroy();
	}

	@Test
	public void destroyLetsPublishedWorkRun() throws Exception {
		SETTINGS.put("disruptor.threadSize", "2");
		SETTINGS.put("disruptor.waitStrategy.strategy", "sleeping");
		DisruptorEngine engine = new DisruptorEngine(ENV).start(true);
		publish(engine, 10);
		// Destroy comes before the wait, so the test expects models already published to still
		// run.
		engine.destroy();
		assertEachRanOnceOnPool();
	}

	@Test
	public void invokeEnabledUnlessSetFalse() {
		new DisruptorEngine(ENV);
		assertTrue(DisruptorEngine.isDisruptorInvoke());
		// The key is set after construction, so the test expects the flag to be read on each call.
		SETTINGS.put("disruptor.invoke.enabled", "false");
		assertFalse(DisruptorEngine.isDisruptorInvoke());
	}

	@Test
	public void bufferSizeNotPowerOfTwoIsRejected() {
		// 100 is not a power of two (64 and 128 are), and the test expects start to reject it.
		SETTINGS.put("disruptor.bufferSize", "100");
		SETTINGS.put("disruptor.threadSize", "2");
		try {
			new DisruptorEngine(ENV).start();
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}

/*
 * Checks each wait-strategy name against the class it yields, including the fallback path for
 * names with no branch of their own.
 */
package com.lc.ibps.base.core.helper;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.BusySpinWaitStrategy;
import com.lmax.disruptor.LiteBlockingWaitStrategy;
import com.lmax.disruptor.LiteTimeoutBlockingWaitStrategy;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.TimeoutBlockingWaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;

/**
 * DisruptorHelper 测试
 */
public class DisruptorHelperTest {

	/**
	 * Uses a fixed three-second timeout, and compares only the class, so timeout values are never
	 * checked.
	 */
	private static Class<?> strategy(String name) {
		return DisruptorHelper.createWaitStrategy(name, 3, TimeUnit.SECONDS).getClass();
	}

	@Test
	public void eachNameGivesItsStrategyAndUnknownGivesBlocking() {
		// "blocking" has no branch of its own; it passes only through the default return.
		assertEquals(BlockingWaitStrategy.class, strategy("blocking"));
		assertEquals(LiteBlockingWaitStrategy.class, strategy("liteBlocking"));
		assertEquals(TimeoutBlockingWaitStrategy.class, strategy("timeoutBlocking"));
		assertEquals(LiteTimeoutBlockingWaitStrategy.class, strategy("liteTimeoutBlocking"));
		assertEquals(SleepingWaitStrategy.class, strategy("sleeping"));
		assertEquals(YieldingWaitStrategy.class, strategy("yielding"));
		assertEquals(BusySpinWaitStrategy.class, strategy("busySpin"));
		// An unrecognised name must fall back to blocking.
		assertEquals(BlockingWaitStrategy.class, strategy("unknown"));
	}
}

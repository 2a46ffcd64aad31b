/*
 * Runs an LMAX Disruptor ring buffer whose events are consumed by a worker pool of handlers, all
 * sharing one fixed-size daemon thread pool. Buffer size, handler count and wait strategy come
 * from a Spring Environment kept in a static field. publishEvent copies a DisruptorModel into a
 * ring slot and starts the engine on first use if start was never called. Spring calls destroy at
 * shutdown, which stops the disruptor before the executor.
 */
package com.lc.ibps.base.disruptor.engine;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.helper.DisruptorHelper;
import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lc.ibps.base.disruptor.factory.DisruptorEventFactory;
import com.lc.ibps.base.disruptor.handler.DisruptorEventHandler;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.disruptor.translator.DisruptorEventTranslator;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.core.env.Environment;

/**
 * disruptor 引擎
 */
public class DisruptorEngine implements DisposableBean {

	private static final Logger logger = LoggerFactory.getLogger(DisruptorEngine.class);

	
	/**
	 * Shared by every instance; only a constructor call made while the field is still null assigns
	 * it, so later instances keep the first value.
	 */
	private static Environment env;
	public DisruptorEngine() {
		logger.debug("DisruptorEngine initial.");
	}
	
	public DisruptorEngine(Environment env) {
		if (DisruptorEngine.env == null) {
			DisruptorEngine.env = env;
		}
		logger.debug("DisruptorEngine initial.");
	}
	
	/**
	 * Every configured start and isDisruptorInvoke go through here, so an engine built only with
	 * the no-arg constructor fails with BaseException until some instance has supplied an
	 * Environment.
	 */
	private static Environment getEnv() {
		if (env == null) {
			throw new BaseException("Environment is cannot be null.");
		}
		return env;
	}
	
	/**
	 * Stays null until start runs; publishEvent and destroy use null to mean not started.
	 */
	private Disruptor<DisruptorEvent> disruptor;

	/**
	 * Assigned by getExecutor during start and shut down in destroy.
	 */
	private ThreadPoolExecutor executor;

	/**
	 * 启动disruptor（无队列连接）
	 * @return
	 */
	public DisruptorEngine start() {
		return start(false);
	}
	
	/**
	 * 启动 disruptor，缓冲区大小、线程数和等待策略从配置中读取
	 * 
	 * @param queueEnabled
	 *            是否开启队列
	 * 
	 * @return
	 */
	public DisruptorEngine start(boolean queueEnabled) {
		logger.debug("DisruptorEngine start.");
		// Integer.valueOf throws NumberFormatException on non-numeric text, and the Disruptor
		// rejects a buffer size that is not a power of two (the default 128 is 2^7).
		int bufferSize = Integer.valueOf(getEnv().getProperty("disruptor.bufferSize","128"));
		int threadSize = Integer.valueOf(getEnv().getProperty("disruptor.threadSize", "128"));
		
		String waitStrategyStr = getEnv().getProperty("disruptor.waitStrategy.strategy","blocking");
		// The timeout is always read as seconds, so the default "3" is passed on as 3 seconds.
		long waitStrategyTimeout = Long.valueOf(getEnv().getProperty("disruptor.waitStrategy.timeout","3"));
		TimeUnit waitStrategyTimeUnit = TimeUnit.SECONDS;
		
		WaitStrategy waitStrategy = DisruptorHelper.createWaitStrategy(waitStrategyStr, waitStrategyTimeout, waitStrategyTimeUnit);

		start(queueEnabled, bufferSize, threadSize, waitStrategy);
		return this;
	}
	
	
	/**
	 * 启动 disruptor
	 * 
	 * @param queueEnabled
	 *            是否开启队列
	 * @param bufferSize
	 *            内存块大小
	 * @param threadSize
	 *            正在运行的线程数
	 * @param waitStrategy
	 *            等待策略
	 */
	@SuppressWarnings("unchecked")
	public void start(boolean queueEnabled, int bufferSize, int threadSize, WaitStrategy waitStrategy) {

		// 1.实例化disruptor对象
		disruptor = new Disruptor<DisruptorEvent>(new DisruptorEventFactory(), bufferSize, new ThreadFactory() {
            // Names the Disruptor's own threads disruptor-thread-1, disruptor-thread-2 and so on;
            // the MULTI producer type below lets any number of threads publish concurrently.
            private final AtomicInteger index = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(null, r, "disruptor-thread-" + index.getAndIncrement());
            }
        }, ProducerType.MULTI, waitStrategy);


		// 2.绑定事件处理类到disruptor
		disruptor.handleEventsWithWorkerPool(getDefaultConsumers(threadSize));

		// 3.设置异常处理器
		disruptor.setDefaultExceptionHandler(new IgnoreExceptionHandler());
		// 4.启动disruptor
		disruptor.start();
	}
	
	/**
	 * 创建threadSize个共用同一线程池的事件处理器
	 * @param threadSize
	 * @return
	 */
	private DisruptorEventHandler[] getDefaultConsumers(int threadSize) {
		// With the default threadSize of 128 this builds 128 handlers sharing one 128-thread pool;
		// as a worker pool, each event is taken by exactly one handler.
		Executor executor = getExecutor(threadSize);
		DisruptorEventHandler[] consumers = new DisruptorEventHandler[threadSize];
		for (int i = 0; i < threadSize; i++) {
			consumers[i] = new DisruptorEventHandler<DisruptorModel>(executor);
		}
		return consumers;
	}

	/**
	 * 创建消费者使用的固定大小线程池（守护线程）
	 * @param threadSize
	 * @return
	 */
	private Executor getExecutor(final int threadSize) {
		// Core size equals max size, so the pool is fixed; with an unbounded queue, AbortPolicy
		// rejects tasks only once the executor is shut down.
		executor = new ThreadPoolExecutor(threadSize, threadSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					private final AtomicLong threadNumber = new AtomicLong(1);

					public Thread newThread(Runnable runnable) {
						// Each thread gets its own group named "disruptor", giving names like
						// disruptor-1; daemon threads do not keep the JVM alive.
						ThreadGroup threadGroup = new ThreadGroup("disruptor");
						Thread thread = new Thread(threadGroup, runnable, threadGroup.getName() + "-" + threadNumber.getAndIncrement());
						thread.setDaemon(true);
						// Resets any priority inherited from the creating thread.
						if (thread.getPriority() != Thread.NORM_PRIORITY) {
							thread.setPriority(Thread.NORM_PRIORITY);
						}
						return thread;
					}
				}, new ThreadPoolExecutor.AbortPolicy());
		
		return executor;
	}

	public void publishEvent(DisruptorModel model) {
		// The first publish starts the engine lazily with the configured sizes if start was never
		// called; the lock lets only one of several concurrent first publishers start it.
		synchronized (this) {
			if(null == disruptor){
				start();
			}
		}
		// The disruptor is non-null here because the synchronized check above started it if
		// needed.
		RingBuffer<DisruptorEvent> ringBuffer = disruptor.getRingBuffer();
		
		// Claims the next sequence, blocking while the buffer is full, then the translator fills
		// the preallocated event from the model before the slot is published.
		ringBuffer.publishEvent(new DisruptorEventTranslator(), model);
	}

	@Override
	public void destroy() throws Exception {
		// Does nothing if the engine never started; disruptor.shutdown waits until published
		// events are processed, then the executor stops accepting new tasks.
		if (null != disruptor) {
			disruptor.shutdown();
			executor.shutdown();
		}
	}
	 
	/**
	 * 是否启用disruptor调用
	 * @return
	 */
	public static boolean isDisruptorInvoke() {
		// Defaults to true when the property is absent.
		return getEnv().getProperty("disruptor.invoke.enabled", Boolean.class, true);
	}
}

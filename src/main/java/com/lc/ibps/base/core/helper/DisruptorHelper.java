/*
 * Maps a configured strategy name to a new Disruptor wait strategy instance, built fresh on each
 * call.
 */
package com.lc.ibps.base.core.helper;

import java.util.concurrent.TimeUnit;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.BusySpinWaitStrategy;
import com.lmax.disruptor.LiteBlockingWaitStrategy;
import com.lmax.disruptor.LiteTimeoutBlockingWaitStrategy;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.TimeoutBlockingWaitStrategy;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;

/**
 * disruptor 工具类
 */
public class DisruptorHelper {

	/**
	 * 按名称创建等待策略，未知名称使用 blocking
	 * @param strategy
	 * @param timeout
	 * @param timeUnit
	 * @return
	 */
	public static WaitStrategy createWaitStrategy(String strategy, long timeout, TimeUnit timeUnit) {
		// Calling equals on the literal lets a null name fall through to the blocking default
		// without a NullPointerException.
		if ("liteBlocking".equals(strategy)) {
			return new LiteBlockingWaitStrategy();
		} else if ("timeoutBlocking".equals(strategy)) {
			// Only the two timeout variants use timeout and timeUnit; every other branch ignores
			// them.
			return new TimeoutBlockingWaitStrategy(timeout, timeUnit);
		} else if ("liteTimeoutBlocking".equals(strategy)) {
			return new LiteTimeoutBlockingWaitStrategy(timeout, timeUnit);
		} else if ("sleeping".equals(strategy)) {
			return new SleepingWaitStrategy();
		} else if ("yielding".equals(strategy)) {
			return new YieldingWaitStrategy();
		} else if ("busySpin".equals(strategy)) {
			return new BusySpinWaitStrategy();
		}
		// Matching is case-sensitive, so "Sleeping", "blocking", null or any unknown name all end
		// here.
		return new BlockingWaitStrategy();
	}
}

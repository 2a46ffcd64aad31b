/*
 * Supplies empty slots for the ring to preallocate; each starts with a null model until a publish
 * fills it.
 */
package com.lc.ibps.base.disruptor.factory;

import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lmax.disruptor.EventFactory;

/**
 * 创建空事件槽的工厂
 */
public class DisruptorEventFactory implements EventFactory<DisruptorEvent> {

	@Override
	public DisruptorEvent newInstance() {
		return new DisruptorEvent();
	}
}

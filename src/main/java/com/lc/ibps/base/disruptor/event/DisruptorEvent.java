/*
 * Mutable ring slot holding one work unit, overwritten whenever a publish reuses that slot.
 */
package com.lc.ibps.base.disruptor.event;

import com.lc.ibps.base.disruptor.model.DisruptorModel;

/**
 * 环形缓冲区中的事件槽，持有一个工作单元
 */
public class DisruptorEvent {

	private DisruptorModel model;

	public DisruptorModel getModel() {
		return model;
	}

	public void setModel(DisruptorModel model) {
		this.model = model;
	}
}

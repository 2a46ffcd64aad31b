/*
 * Copies each published work unit into the slot the ring hands out; the sequence number is not
 * used.
 */
package com.lc.ibps.base.disruptor.translator;

import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.EventTranslatorOneArg;

/**
 * 把发布的工作单元放入事件槽
 */
public class DisruptorEventTranslator implements EventTranslatorOneArg<DisruptorEvent, DisruptorModel> {

	@Override
	public void translateTo(DisruptorEvent event, long sequence, DisruptorModel model) {
		event.setModel(model);
	}
}

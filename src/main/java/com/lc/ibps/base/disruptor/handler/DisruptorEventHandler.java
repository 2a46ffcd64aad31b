package com.lc.ibps.base.disruptor.handler;

import java.util.concurrent.Executor;

import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.WorkHandler;

/**
 * 事件处理器：取出事件槽中的工作单元，交给线程池执行
 */
public class DisruptorEventHandler<T extends DisruptorModel> implements WorkHandler<DisruptorEvent> {

	private final Executor executor;

	public DisruptorEventHandler(Executor executor) {
		this.executor = executor;
	}

	@Override
	public void onEvent(DisruptorEvent event) throws Exception {
		// The ring reuses its slots, so the model is taken out before the pool runs it.
		final DisruptorModel model = event.getModel();
		// onEvent returns once the work is handed off, so order and concurrency follow the
		// executor, not the ring; a rejecting executor throws here.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				model.execute();
			}
		});
	}
}

package com.lc.ibps.base.disruptor.model;

/**
 * 发布到 disruptor 的工作单元，由消费者执行
 */
public interface DisruptorModel {

	/**
	 * 执行工作
	 */
	void execute();
}

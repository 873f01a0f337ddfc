package net.mitaren.j9.framework.bean;

/**
 * 远程调用的队列数据结构
 * 
 * 
 */
public class RemoteQueueBean extends QueueBean {

}

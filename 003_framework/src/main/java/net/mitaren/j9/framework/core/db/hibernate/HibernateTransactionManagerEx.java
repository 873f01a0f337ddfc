/*
 * Extends Spring's Hibernate transaction manager so that each transaction begin raises a nesting
 * counter in ThreadContext and sets a lock flag. Each completion cleanup lowers the counter, and
 * both entries are cleared when it reaches zero. Both entries are keyed by the configured
 * supportBeanId, so setSupportBeanId must be called before the first transaction, and managers
 * with different ids keep separate counters.
 */
package net.mitaren.j9.framework.core.db.hibernate;

import net.mitaren.j9.framework.core.thread.ThreadContext;

import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;

public class HibernateTransactionManagerEx extends HibernateTransactionManager {
	private static final long serialVersionUID = 4138482253860160212L;
	private String supportBeanId;
	/**
	 * Derived by setSupportBeanId; for example, id "txA" gives "txA.SPRING_TX_LV" for the level
	 * key and "txA.SPRING_AOP_LOCK" here.
	 */
	private String springTxLvKey;
	private String springAopLockKey;

	public HibernateTransactionManagerEx() {
		super();
	}

	public HibernateTransactionManagerEx(SessionFactory sessionFactory) {
		super(sessionFactory);
	}

	@Override
	protected void doBegin(Object transaction, TransactionDefinition definition) {
		// Checked before the real begin so that no transaction opens while the context keys are
		// still null.
		this.checkSupportBeanId();
		super.doBegin(transaction, definition);
		// Runs only after super.doBegin returns, so a begin that throws adds no level.
		this.addLock();
	}

	private void addLock() {
		Long curLv = (Long) ThreadContext.getThreadContext(springTxLvKey);
		// A missing counter counts as zero, so the first begin stores 1 and a nested second begin
		// stores 2.
		curLv = (curLv == null) ? 0 : curLv;
		if (logger.isDebugEnabled()) {
			logger.debug("spring aop lock add lv, now lv:" + curLv + ",supportBeanId:" + supportBeanId);
		}
		ThreadContext.putThreadContext(springTxLvKey, ++curLv);
		ThreadContext.putThreadContext(springAopLockKey, "true");
	}

	private void removeLock() {
		Long curLv = (Long) ThreadContext.getThreadContext(springTxLvKey);

		// The counter is decremented inside the test: from 2 it becomes 1, is stored, and the lock
		// stays; from 1 it becomes 0 and falls through to clearing.
		if (curLv != null && (--curLv) > 0) {
			ThreadContext.putThreadContext(springTxLvKey, curLv);

			if (logger.isDebugEnabled()) {
				logger.debug("spring aop lock remove lv, now lv:" + curLv + ",supportBeanId:" + supportBeanId);
			}
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("spring aop unlock , now lv:" + curLv + ",supportBeanId:" + supportBeanId);
		}
		// Reached at level 0 or when no counter exists, such as a cleanup without a matching
		// begin; both entries are then set to null.
		ThreadContext.putThreadContext(springTxLvKey, null);
		ThreadContext.putThreadContext(springAopLockKey, null);
	}

	/**
	 * 检查supportBeanId
	 */
	private void checkSupportBeanId() {
		if (this.supportBeanId == null) {
			throw new RuntimeException("not set SupportBeanId");
		}
	}

	@Override
	protected void doCleanupAfterCompletion(Object transaction) {
		super.doCleanupAfterCompletion(transaction);
		// Lowered after Hibernate's own cleanup, matching doBegin, where the level is raised after
		// the begin.
		removeLock();
	}

	/**
	 * 设置 supportBeanId
	 *
	 * @param supportBeanId
	 */
	public void setSupportBeanId(String supportBeanId) {
		this.supportBeanId = supportBeanId;
		this.springTxLvKey = supportBeanId + "." + "SPRING_TX_LV";
		this.springAopLockKey = supportBeanId + "." + "SPRING_AOP_LOCK";

	}

	/**
	 * 获得supportBeanId
	 */
	public String getSupportBeanId() {
		return supportBeanId;
	}

}

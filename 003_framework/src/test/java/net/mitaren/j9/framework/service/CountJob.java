/*
 * Provides a job task for the scheduler tests. Its runs are counted in static maps that the tests
 * read directly: runs per job name, the number running now, and the highest number seen at once.
 */
package net.mitaren.j9.framework.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.mitaren.j9.framework.job.JobTaskAbs;

/**
 * Test job: counts its runs per job name and the most runs at once.
 */
public class CountJob extends JobTaskAbs {
	static final Map<String, AtomicInteger> runs = new ConcurrentHashMap<String, AtomicInteger>();
	static final AtomicInteger active = new AtomicInteger(), maxActive = new AtomicInteger();
	private String jobName;

	static int runs(String name) {
		AtomicInteger n = runs.get(name);
		return n == null ? 0 : n.get();
	}

	/**
	 * The name is kept here because doTask counts runs under it.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
		jobName = name;
	}

	@Override
	public void doTask() {
		runs.computeIfAbsent(jobName, k -> new AtomicInteger()).incrementAndGet();
		// Raises maxActive to the current concurrency whenever that is higher.
		maxActive.accumulateAndGet(active.incrementAndGet(), Math::max);
		try {
			// Each run lasts about 100 ms, so overlapping runs can be observed.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		active.decrementAndGet();
	}
}

/*
 * A plain serializable holder with no logic; the setters do not check their values, so a negative
 * startNo or size is stored as given.
 */
package net.mitaren.j9.framework.core.db;

import java.io.Serializable;
import java.util.List;

/**
 * 翻页信息：请求的起始行（0开始）、每页行数、是否查询总行数；查询后由DbApi填入总行数和当页数据
 */
@SuppressWarnings("rawtypes")
public class FlipInfo implements Serializable {

	private static final long serialVersionUID = 1862476011284726549L;

	private int startNo = 0;

	/**
	 * Boxed, so null is a possible value, unlike startNo, which starts at 0.
	 */
	private Integer size;

	private boolean needTotal = false;

	/**
	 * Boxed as well, so it stays null until set.
	 */
	private Long total;

	/**
	 * A raw List, so its elements reach callers as Object and need a cast.
	 */
	private List data;

	public int getStartNo() {
		return startNo;
	}

	public void setStartNo(int startNo) {
		this.startNo = startNo;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public boolean isNeedTotal() {
		return needTotal;
	}

	public void setNeedTotal(boolean needTotal) {
		this.needTotal = needTotal;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
	}

}

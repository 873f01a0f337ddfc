/*
 * Generic holder for the three item lists of a save request: inserted, deleted and modified items.
 * GateWayCache reads its type arguments by position, so the insert, delete, modify order of the
 * parameters must stay.
 */
package net.mitaren.j9.framework.core.gateway;

import java.util.List;

public class DetailData<InsertClass, DeleteClass, ModifyClass> {
	private List<DeleteClass> deleteItems;
	private List<InsertClass> insertItems;
	private List<ModifyClass> modifyItems;

	public List<DeleteClass> getDeleteItems() {
		return deleteItems;
	}

	public void setDeleteItems(List<DeleteClass> deleteItems) {
		this.deleteItems = deleteItems;
	}

	public List<InsertClass> getInsertItems() {
		return insertItems;
	}

	public void setInsertItems(List<InsertClass> insertItems) {
		this.insertItems = insertItems;
	}

	public List<ModifyClass> getModifyItems() {
		return modifyItems;
	}

	public void setModifyItems(List<ModifyClass> modifyItems) {
		this.modifyItems = modifyItems;
	}

}

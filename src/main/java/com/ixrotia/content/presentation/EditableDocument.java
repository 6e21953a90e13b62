/*
 * Extends a displayed document with the viewer's access level, its current stage and the stages it
 * may move to. The ACCESS_ constants are ordered, so each can* check is a threshold. ACCESS_EDIT,
 * for example, passes canSee, canRead and canEdit but not canDelete.
 */
package com.ixrotia.content.presentation;

import com.ixrotia.common.OrderedHashtable;
import com.ixrotia.metastore.MetaStoreDocument;

import java.util.Enumeration;

public class EditableDocument extends Document {
	public static final int ACCESS_SEE = 1;
	public static final int ACCESS_READ = 2;
	public static final int ACCESS_EDIT = 3;
	public static final int ACCESS_DELETE = 4;

	private String editurl;
	private String stage;
	private int access;
	private OrderedHashtable stages;

	public EditableDocument(MetaStoreDocument doc, String stage, int access) {
		super(doc);
		this.stage = stage;
		this.access = access;
	}

	public boolean canSee() {
		return (access >= ACCESS_SEE);
	}

	public boolean canRead() {
		return (access >= ACCESS_READ);
	}

	public boolean canEdit() {
		return (access >= ACCESS_EDIT);
	}

	public boolean canDelete() {
		return (access >= ACCESS_DELETE);
	}

	public int getAccess() {
		return access;
	}

	/**
	 * Needs a non-null stage from the constructor; the comparison ignores case.
	 */
	public boolean isAtStage(String stage) {
		return this.stage.equalsIgnoreCase(stage);
	}

	public String getStage() {
		return stage;
	}

	public boolean isEditable() {
		return (editurl != null);
	}

	public String getEditURL() {
		return editurl;
	}

	public void setEditURL(String editurl) {
		this.editurl = editurl;
	}

	/**
	 * Needs setAvailableStages first. It is false with no stages, or when the only one is the
	 * current stage: {draft} while at draft gives false, while {draft, review} gives true.
	 */
	public boolean canChangeStage() {
		if (stages.size() == 0)
			return false;
		if (stages.size() == 1 && stages.get(stage) != null)
			return false;
		return true;
	}

	public Enumeration getAvailableStages() {
		return stages.keys();
	}

	public void setAvailableStages(OrderedHashtable stages) {
		this.stages = stages;
	}
}

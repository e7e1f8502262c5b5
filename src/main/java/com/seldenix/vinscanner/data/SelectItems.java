/*
 * Wraps a list of SelectedItem entries.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class SelectItems {
	/**
	 * Package-private and null after the no-argument constructor; the list is kept by reference,
	 * not copied.
	 */
	List<SelectedItem> selection;
	
	public SelectItems() {}

	public SelectItems(List<SelectedItem> selection) {
		this.selection = selection;
	}

	public List<SelectedItem> getSelection() {
		return selection;
	}

	public void setSelection(List<SelectedItem> selection) {
		this.selection = selection;
	}

	@Override
	public String toString() {
		return "SelectItems [selection=" + selection + "]";
	}
}

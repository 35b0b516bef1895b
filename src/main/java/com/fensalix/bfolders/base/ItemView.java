/*
 * View extension adding a name listener, title, status, selection and refresh operations.
 */
package com.fensalix.bfolders.base;

import ui.View;

public interface ItemView extends View {

	void setNameListener(NameListener listener);

	void setTitle(String title);

	void setStatus(String title);

	void clearSelection();

	void selectAll();

	void refreshView();

}

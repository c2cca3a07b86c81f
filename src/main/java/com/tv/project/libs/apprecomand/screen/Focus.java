/*
 * Two-method contract for views that record and report a focus state.
 */
package com.tv.project.libs.apprecomand.screen;

public interface Focus {
	public void focusChanged(boolean focuzed);
	public boolean isFocuzed();
}

/*
 * FocusActor adding no behaviour; MarkView uses it for a plain image.
 */
package com.drarorix.filehelper.ui.actors;

public class ImageActor extends FocusActor {
}

/*
 * Callbacks for a transfer's start, progress and end; Type selects which one
 * FileUpHandler.callBack invokes.
 */
package com.ixsavo;

import com.drarorix.filehelper.entity.FileEntity;

public interface FileUpLoadListener {

    public void onFileUpLoadbegin(FileEntity file);//上传文件开始

    public void onFileUpLoadProgress(float progress, float speed);//file upload progress

    public void onFileUpLoadEnd(FileEntity file);//file upload finish

    public enum Type {
        begin, progress, end
    }
}

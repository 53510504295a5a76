/*
 * Section entry for a sectioned list: it carries a header flag that the base entity reads through
 * isHeader(), plus the task model for the row.
 */
package com.qm.marry.module.tasks.model;

import com.chad.library.adapter.base.entity.JSectionEntity;

public class QMTaskSectionModel extends JSectionEntity {

    private boolean isHeader;

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    private QMTaskModel taskModel;

    public QMTaskModel getTaskModel() {
        return taskModel;
    }

    public void setTaskModel(QMTaskModel taskModel) {
        this.taskModel = taskModel;
    }
}

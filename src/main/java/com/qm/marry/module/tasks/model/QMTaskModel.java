/*
 * Plain holder for one task row: its title, progress text, reward text, completion status and
 * source array, each filled through a setter.
 */
package com.qm.marry.module.tasks.model;

/**
 * 任务奖励的一行，由 QMTaskLogic 从 Q13 的 c1/c2 数组填写。
 */
public class QMTaskModel {

    private String title;//任务名称
    private String progress;//完成进度
    private String reward;//奖励
    /**
     * Only 1 counts as completed. The default of 0 reads as not done.
     */
    private int status;//1 已完成，其他 未完成
    private String type;//来源数组：c1 新手任务 c2 每日任务

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Base for daily activity goals: it holds steps, calories, distance and sleep time as plain ints,
 * with no units fixed here, and leaves their byte encoding to subclasses.
 */
package com.zensatix.healthdata.entity;

public abstract class ISportGoalData {
    int mGoalSteps;
    int mGoalCalorie;
    int mGoalDistance;
    int mGoalSleepTime;
    /**
     * Sleep time comes first among the parameters but is stored last, so callers must pass it as
     * the first argument. For example, (480, 8000, 300, 5000) sets 8000 steps, not 480.
     */
    public ISportGoalData(int goalSleepTime, int goalSteps, int goalCalorie, int goalDistance) {
        mGoalSteps = goalSteps;
        mGoalCalorie = goalCalorie;
        mGoalDistance = goalDistance;
        mGoalSleepTime = goalSleepTime;
    }
    public void setGoalSteps(int steps) {
        mGoalSteps = steps;
    }
    public int getGoalSteps() {
        return mGoalSteps;
    }
    public void setGoalCalorie(int calorie) {
        mGoalCalorie = calorie;
    }
    public int getGoalCalorie() {
        return mGoalCalorie;
    }
    public void setGoalDistance(int distance) {
        mGoalDistance = distance;
    }
    public int getGoalDistance() {
        return mGoalDistance;
    }
    public void setGoalSleepTime(int sleepTime) {
        mGoalSleepTime = sleepTime;
    }
    public int getGoalSleepTime() {
        return mGoalSleepTime;
    }
    /**
     * Each subclass decides which goals are written and in what byte order.
     */
    public abstract byte[] getBytes();
}

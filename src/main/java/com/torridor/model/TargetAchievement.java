/*
 * Read-only pair of a sales target and the achieved sale, both floats.
 */
package com.torridor.model;

public class TargetAchievement {
    float target;
    float achievedSale;

    public float getTarget() {
        return target;
    }

    public float getAchievedSale() {
        return achievedSale;
    }
}

// Stand-in for the NativeX SDK: one reward.
package com.nativex.monetization.business.reward;

public class Reward {
    private final String rewardName;
    private final String rewardId;
    private final double amount;

    public Reward(String rewardName, String rewardId, double amount) {
        this.rewardName = rewardName;
        this.rewardId = rewardId;
        this.amount = amount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getRewardId() {
        return rewardId;
    }

    public double getAmount() {
        return amount;
    }
}

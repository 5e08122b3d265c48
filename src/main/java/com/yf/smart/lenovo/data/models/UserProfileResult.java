/*
 * Response for a user profile request that adds profile and totals fields to BaseResponse:
 * account, nickname, head pictures, a friendship flag, rate, points, averages, calorie and step
 * bests, medal counts and a score, plus a nested UserProfileInfoResult in result. Fields are only
 * stored and returned, and no method derives one value from another. Some values, such as the head
 * picture URLs, exist both here and inside result, and none of the accessors keep the two copies
 * in step.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

public class UserProfileResult extends BaseResponse {
	private String headPicFullUrl;
	private String account;
	private String headPicUrl;
	private String nickname;
	/**
	 * isfriend is text rather than boolean, so callers must compare against the string value the
	 * response carries.
	 */
	private String isfriend;
	private int standardRate;
	private int totalActivePoint;
	private int averageStep;
	/**
	 * One field backs two accessor pairs, getActiveDays/setActiveDays and
	 * getAciveDays/setAciveDays, so a write through either pair is seen by both getters.
	 */
	private int aciveDays;
	private int standardDays;
	/**
	 * Calorie and distance figures are double while step counts are int, so arithmetic that mixes
	 * them is done in double.
	 */
	private double totalCalorie;
	private double averageCalorie;
	private double averageDistance;
	/**
	 * Best-day and best-week dates are strings, so parsing and ordering them depend on the format
	 * the response uses.
	 */
	private String bestDay;
	private String bestWeekBeginDate;
	private String bestWeekEndDate;
	private double bestDayCalorie;
	private double bestWeekCalorie;

	private int goldCount;
	private int silverCount;
	private int bronzeCount;
	/**
	 * dbcount is a String, while every other count in this class is an int.
	 */
	private String dbcount;
	private double score;

	/**
	 * Nested summary object that stays null until set, so callers must check it before reading its
	 * statistics.
	 */
	private UserProfileInfoResult result;
	private int bestDayStep;
	private int bestWeekStep;

	public UserProfileInfoResult getResult() {
		return result;
	}
	public void setResult(UserProfileInfoResult result) {
		this.result = result;
	}
	public String getIsfriend() {
		return isfriend;
	}
	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}
	public String getHeadPicUrl() {
		return headPicUrl;
	}
	public void setHeadPicUrl(String headPicUrl) {
		this.headPicUrl = headPicUrl;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getStandardRate() {
		return standardRate;
	}
	public void setStandardRate(int standardRate) {
		this.standardRate = standardRate;
	}
	public int getTotalActivePoint() {
		return totalActivePoint;
	}
	public void setTotalActivePoint(int totalActivePoint) {
		this.totalActivePoint = totalActivePoint;
	}
	public int getAverageStep() {
		return averageStep;
	}
	public void setAverageStep(int averageStep) {
		this.averageStep = averageStep;
	}
	public int getActiveDays() {
		return aciveDays;
	}
	/**
	 * Writes the same field as setAciveDays.
	 */
	public void setActiveDays(int activeDays) {
		aciveDays = activeDays;
	}
	public int getStandardDays() {
		return standardDays;
	}
	public void setStandardDays(int standardDays) {
		this.standardDays = standardDays;
	}
	public double getTotalCalorie() {
		return totalCalorie;
	}
	public void setTotalCalorie(double totalCalorie) {
		this.totalCalorie = totalCalorie;
	}
	public double getAverageCalorie() {
		return averageCalorie;
	}
	public void setAverageCalorie(double averageCalorie) {
		this.averageCalorie = averageCalorie;
	}
	public double getAverageDistance() {
		return averageDistance;
	}
	public void setAverageDistance(double averageDistance) {
		this.averageDistance = averageDistance;
	}
	public String getBestDay() {
		return bestDay;
	}
	public void setBestDay(String bestDay) {
		this.bestDay = bestDay;
	}
	public String getBestWeekBeginDate() {
		return bestWeekBeginDate;
	}
	public void setBestWeekBeginDate(String bestWeekBeginDate) {
		this.bestWeekBeginDate = bestWeekBeginDate;
	}
	public String getBestWeekEndDate() {
		return bestWeekEndDate;
	}
	public void setBestWeekEndDate(String bestWeekEndDate) {
		this.bestWeekEndDate = bestWeekEndDate;
	}
	/**
	 * Returns the same value as getActiveDays, read from the shared field.
	 */
	public int getAciveDays() {
		return aciveDays;
	}
	public void setAciveDays(int aciveDays) {
		this.aciveDays = aciveDays;
	}
	public int getGoldCount() {
		return goldCount;
	}
	public void setGoldCount(int goldCount) {
		this.goldCount = goldCount;
	}
	public int getSilverCount() {
		return silverCount;
	}
	public void setSilverCount(int silverCount) {
		this.silverCount = silverCount;
	}
	public int getBronzeCount() {
		return bronzeCount;
	}
	public void setBronzeCount(int bronzeCount) {
		this.bronzeCount = bronzeCount;
	}
	public double getBestDayCalorie() {
		return bestDayCalorie;
	}
	public void setBestDayCalorie(double bestDayCalorie) {
		this.bestDayCalorie = bestDayCalorie;
	}
	public double getBestWeekCalorie() {
		return bestWeekCalorie;
	}
	public void setBestWeekCalorie(double bestWeekCalorie) {
		this.bestWeekCalorie = bestWeekCalorie;
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public String getDbcount() {
		return dbcount;
	}
	public void setDbcount(String dbcount) {
		this.dbcount = dbcount;
	}
	public int getBestDayStep() {
		return bestDayStep;
	}
	public void setBestDayStep(int bestDayStep) {
		this.bestDayStep = bestDayStep;
	}
	public int getBestWeekStep() {
		return bestWeekStep;
	}
	public void setBestWeekStep(int bestWeekStep) {
		this.bestWeekStep = bestWeekStep;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getHeadPicFullUrl() {
		return headPicFullUrl;
	}
	public void setHeadPicFullUrl(String headPicFullUrl) {
		this.headPicFullUrl = headPicFullUrl;
	}

}

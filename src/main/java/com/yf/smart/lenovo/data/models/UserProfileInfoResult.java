/*
 * Carries a user's profile summary: display fields (head picture paths, nickname, user id) plus
 * activity statistics such as active and attained day counts, points, placing counts, daily
 * averages, and step maxima with the dates they fell on. It only holds values set through its
 * setters or by whatever fills IsGson subclasses, and no member computes or checks anything.
 * UserProfileResult holds it as its nested result object.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.data.IsGson;

public class UserProfileInfoResult extends IsGson {

	/**
	 * headPicUrl and headPicFullUrl are stored independently, and nothing here derives one from
	 * the other.
	 */
	private String headPicUrl;
	private String headPicFullUrl;
	private String nickname;
	/**
	 * The best-day date and the best week's Monday and Sunday are plain strings, so their format
	 * is whatever the source supplies.
	 */
	private String maxStepOfDayDate;
	private String maxStepOfWeekMonDay;
	private String maxStepOfWeekSunDay;

	/**
	 * Counters and averages are int, so a fractional average cannot be held here.
	 */
	private int activeDays;
	private int attainedDays;
	private int point;
	private int championTimes;
	private int secondTimes;
	private int thirdTimes;
	private int avgCalorieOfDay;
	private int avgStepOfDay;
	private int maxStepOfDay;
	private int maxStepOfWeek;
	private String userId;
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
	public String getMaxStepOfDayDate() {
		return maxStepOfDayDate;
	}
	public void setMaxStepOfDayDate(String maxStepOfDayDate) {
		this.maxStepOfDayDate = maxStepOfDayDate;
	}
	public String getMaxStepOfWeekMonDay() {
		return maxStepOfWeekMonDay;
	}
	public void setMaxStepOfWeekMonDay(String maxStepOfWeekMonDay) {
		this.maxStepOfWeekMonDay = maxStepOfWeekMonDay;
	}
	public String getMaxStepOfWeekSunDay() {
		return maxStepOfWeekSunDay;
	}
	public void setMaxStepOfWeekSunDay(String maxStepOfWeekSunDay) {
		this.maxStepOfWeekSunDay = maxStepOfWeekSunDay;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getActiveDays() {
		return activeDays;
	}
	public void setActiveDays(int activeDays) {
		this.activeDays = activeDays;
	}
	public int getAttainedDays() {
		return attainedDays;
	}
	public void setAttainedDays(int attainedDays) {
		this.attainedDays = attainedDays;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public int getChampionTimes() {
		return championTimes;
	}
	public void setChampionTimes(int championTimes) {
		this.championTimes = championTimes;
	}
	public int getSecondTimes() {
		return secondTimes;
	}
	public void setSecondTimes(int secondTimes) {
		this.secondTimes = secondTimes;
	}
	public int getThirdTimes() {
		return thirdTimes;
	}
	public void setThirdTimes(int thirdTimes) {
		this.thirdTimes = thirdTimes;
	}
	public int getAvgCalorieOfDay() {
		return avgCalorieOfDay;
	}
	public void setAvgCalorieOfDay(int avgCalorieOfDay) {
		this.avgCalorieOfDay = avgCalorieOfDay;
	}
	public int getAvgStepOfDay() {
		return avgStepOfDay;
	}
	public void setAvgStepOfDay(int avgStepOfDay) {
		this.avgStepOfDay = avgStepOfDay;
	}
	public int getMaxStepOfDay() {
		return maxStepOfDay;
	}
	public void setMaxStepOfDay(int maxStepOfDay) {
		this.maxStepOfDay = maxStepOfDay;
	}
	public int getMaxStepOfWeek() {
		return maxStepOfWeek;
	}
	public void setMaxStepOfWeek(int maxStepOfWeek) {
		this.maxStepOfWeek = maxStepOfWeek;
	}
	public String getHeadPicFullUrl() {
		return headPicFullUrl;
	}
	public void setHeadPicFullUrl(String headPicFullUrl) {
		this.headPicFullUrl = headPicFullUrl;
	}

	/**
	 * Adds no text of its own and returns whatever IsGson's toString produces.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}

package com.yf.lib.sport.entities.daily;

/**
 * One timed sample of a day's data.
 */
public class DailyItemEntity extends BaseItemEntity {
}

package com.cybozu.kunailite.schedule.dao;

/**
 * 
 * スケジュール用の基本DAO.
 *
 */
public interface ScheduleDao {

}

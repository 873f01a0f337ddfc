package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void ageByBirthday() {
		assertEquals(10, DateUtil.getAgeByBirthday(DateUtil.addDay(DateUtil.addYear(new Date(), -10), -1)));
	}

	@Test(expected = IllegalArgumentException.class)
	public void futureBirthdayIsRefused() {
		DateUtil.getAgeByBirthday(DateUtil.addDay(new Date(), 1));
	}

	/** work days count from the given date (a Wednesday and a Friday mid-month) */
	@Test
	public void addWorkDayStartsFromTheGivenDate() {
		assertEquals("2024-01-04", DateUtil.format(DateUtil.addWorkDay(1, DateUtil.parse("2024-01-03"))));
		assertEquals("2024-01-15", DateUtil.format(DateUtil.addWorkDay(6, DateUtil.parse("2024-01-05"))));
	}

	/** serial 25569 is 1970-01-01; the days either side of it keep distinct serials */
	@Test
	public void serialNumbersAroundTheEpochDay() {
		assertEquals(Integer.valueOf(25568), DateUtil.dateToInteger(DateUtil.parse("1969-12-31")));
		assertEquals(Integer.valueOf(25569), DateUtil.dateToInteger(DateUtil.parse("1970-01-01")));
		assertEquals(Integer.valueOf(25570), DateUtil.dateToInteger(DateUtil.parse("1970-01-02")));
		assertEquals(Integer.valueOf(25569), DateUtil.dateToIntegerDayOnly(DateUtil.parse("1970-01-01")));
	}

	/** in a zone with summer time a summer date keeps its own serial (2024-07-01 is 45474) */
	@Test
	public void serialNumberInSummerTime() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			assertEquals(Integer.valueOf(45474), DateUtil.dateToInteger(DateUtil.parse("2024-07-01")));
			assertEquals(Integer.valueOf(45474), DateUtil.dateToIntegerDayOnly(DateUtil.parse("2024-07-01")));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}

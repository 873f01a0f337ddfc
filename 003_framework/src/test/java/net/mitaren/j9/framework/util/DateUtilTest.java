package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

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
}

/*
 * Covers the meter module of the web administration through MeterServiceImpl. Starting the module
 * seeds the device types, devices are added, listed, edited and deleted, and read schedules are
 * tied to devices with their own default time range. addDevice and saveSchedule build items the
 * way the edit forms do. Schedules are removed before their devices, because a device in use
 * cannot be deleted.
 */
package com.zenreren.dbfc.mng.base.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zenreren.dbfc.mng.base.client.meter.MeterSerial;

/** Meters: the module start, devices and read schedules in the web administration. */
class MngMeterTest {

	@BeforeAll
	static void server() throws Exception {
		MngServer.start();
	}

	static MeterServiceImpl meter() throws Exception {
		return MngServer.servlet(new MeterServiceImpl(), MngServer.session());
	}

	/** adds a device of the first type as MeterDeviceEdit does; returns its id */
	static int addDevice(String name) throws Exception {
		MeterSerial.DeviceItem item = new MeterSerial.DeviceItem();
		item.setIdDbfcMeterDev(-1);
		item.setName(name);
		// getMeterDeviceParams(-1) returns the device types as mode 10 entries; the first one's
		// type id is used.
		item.setIdDbfcMeterDevType(meter().getMeterDeviceParams(-1)[0].getIdDbfcMeterDevType());
		item.setServerAddress("10.0.0.5");
		item.setServerPort(502);
		item.setTurnOn(true);
		item.setUnitId(3);
		MeterSerial.Result r = meter().setMeterDeviceParams(item)[0];
		assertTrue(r.res, r.error);
		// The new id is found by name, so the names given here must be unique among devices.
		return Arrays.stream(meter().getMeterDeviceList()).filter(d -> d.getName().equals(name)).findFirst().get().getIdDbfcMeterDev();
	}

	/** adds (id -1) or saves a schedule as MeterScheduleEdit does; returns its id */
	static int saveSchedule(int id, int device, boolean turnOn) throws Exception {
		MeterSerial.ScheduleItem item = new MeterSerial.ScheduleItem();
		item.setIdDbfcMeterSchedule(id);
		item.setIdDbfcMeterDev(device);
		item.setTurnOn(turnOn);
		MeterSerial.Result r = meter().setMeterScheduleParams(item)[0];
		assertTrue(r.res, r.error);
		// An add returns no id, so the highest schedule id is taken as the new one; this relies on
		// new schedules getting larger ids than existing ones.
		return id > 0 ? id : Arrays.stream(meter().getMeterScheduleList()).mapToInt(s -> s.getIdDbfcMeterSchedule()).max().getAsInt();
	}

	static MeterSerial.ScheduleItem scheduleRecord(int id) throws Exception {
		// The schedule's own record is the mode 1 entry; the other entries are device choices with
		// mode 10.
		return Arrays.stream(meter().getMeterScheduleParams(id)).filter(s -> s.getMode() == 1).findFirst().orElse(null);
	}

	@Test
	void moduleStartSeedsTheDeviceTypes() throws Exception {
		int before = meter().getMeterDeviceParams(-1).length;
		assertTrue(meter().startModule().res);
		// A second start must also succeed and must not add the types twice.
		assertTrue(meter().startModule().res, "a second start of the started module");
		MeterSerial.DeviceItem[] types = meter().getMeterDeviceParams(-1);
		// On a fresh database before is 0 and the start seeds 2 types, so 2 are expected; if the
		// types were already seeded, their count must stay as it was.
		assertEquals(Math.max(before, 2), types.length);
		assertTrue(Arrays.stream(types).allMatch(t -> t.getMode() == 10 && t.getIdDbfcMeterDevType() > 0 && !t.getName().isEmpty()));
	}

	@Test
	void devicesAreListedAddedEditedAndDeleted() throws Exception {
		int id = addDevice("TEST_METER_DEV");
		MeterSerial.DeviceItem listed = Arrays.stream(meter().getMeterDeviceList()).filter(d -> d.getIdDbfcMeterDev() == id).findFirst()
				.get();
		assertTrue(listed.isTurnOn());
		assertFalse(listed.getTypeName().isEmpty());
		assertNull(listed.getLastDataFetch());
		// Sets the last fetch time directly in the table; the list returns it as a Timestamp,
		// whose toString adds the ".0" fraction.
		MngScheduleTest.sql("update DBFC_METER_DEV set LAST_DATA_FETCH = '2030-01-02 03:04:05' where ID_DBFC_METER_DEV = " + id);
		assertEquals("2030-01-02 03:04:05.0", Arrays.stream(meter().getMeterDeviceList()).filter(d -> d.getIdDbfcMeterDev() == id)
				.findFirst().get().getLastDataFetch().toString());

		MeterSerial.DeviceItem[] params = meter().getMeterDeviceParams(id);
		MeterSerial.DeviceItem record = params[params.length - 1];
		assertEquals(20, record.getMode());
		assertEquals("10.0.0.5", record.getServerAddress());
		assertEquals(502, record.getServerPort());
		assertEquals(3, record.getUnitId());
		// The id is set on the record so that the save updates this device.
		record.setIdDbfcMeterDev(id);
		record.setName("TEST_METER_DEV_2");
		record.setTurnOn(false);
		assertTrue(meter().setMeterDeviceParams(record)[0].res);
		params = meter().getMeterDeviceParams(id);
		assertEquals("TEST_METER_DEV_2", params[params.length - 1].getName());
		assertFalse(params[params.length - 1].isTurnOn());

		MeterSerial.Result del = meter().deleteMeterDevice(id)[0];
		assertTrue(del.res, del.error);
		assertTrue(Arrays.stream(meter().getMeterDeviceList()).noneMatch(d -> d.getIdDbfcMeterDev() == id));
	}

	@Test
	void schedulesAreListedAddedWithADefaultTimeRangeEditedAndDeleted() throws Exception {
		int device = addDevice("TEST_METER_SCHED_DEV");
		int id = saveSchedule(-1, device, true);
		try {
			MeterSerial.ScheduleItem listed = Arrays.stream(meter().getMeterScheduleList()).filter(s -> s.getIdDbfcMeterSchedule() == id)
					.findFirst().get();
			assertEquals("TEST_METER_SCHED_DEV", listed.getDevName());
			assertTrue(listed.isTurnOn());
			// A new schedule gets the same default time range text as new cron entries.
			assertEquals(MngScheduleTest.DEFAULT_TXT, listed.getTimeArrangeTxt());

			MeterSerial.ScheduleItem[] params = meter().getMeterScheduleParams(id);
			assertEquals(1, params[params.length - 1].getMode());
			assertTrue(Arrays.stream(params, 0, params.length - 1).anyMatch(s -> s.getMode() == 10 && s.getIdDbfcMeterDev() == device));
			int ta = scheduleRecord(id).getIdDbfcTimeArrange();
			assertTrue(ta > 0);
			assertEquals(device, scheduleRecord(id).getIdDbfcMeterDev());

			saveSchedule(id, device, false);
			assertFalse(scheduleRecord(id).isTurnOn());
			// Editing the schedule keeps its time range row instead of creating a new one.
			assertEquals(ta, scheduleRecord(id).getIdDbfcTimeArrange());
		} finally {
			// Deletes the schedule before its device, since the device cannot be deleted while a
			// schedule uses it.
			MeterSerial.Result del = meter().deleteMeterSchedule(id)[0];
			assertTrue(del.res, del.error);
			assertTrue(meter().deleteMeterDevice(device)[0].res);
		}
		assertTrue(Arrays.stream(meter().getMeterScheduleList()).noneMatch(s -> s.getIdDbfcMeterSchedule() == id));
	}

	@Test
	void deviceIsNotDeletedWhileAScheduleUsesIt() throws Exception {
		int device = addDevice("TEST_METER_USED_DEV");
		int id = saveSchedule(-1, device, true);
		// While the schedule exists, the device delete is refused with a message and the device
		// stays listed.
		MeterSerial.Result refused = meter().deleteMeterDevice(device)[0];
		assertFalse(refused.res);
		assertFalse(refused.error.isEmpty());
		assertTrue(Arrays.stream(meter().getMeterDeviceList()).anyMatch(d -> d.getIdDbfcMeterDev() == device));
		assertTrue(meter().deleteMeterSchedule(id)[0].res);
		assertTrue(meter().deleteMeterDevice(device)[0].res);
	}
}

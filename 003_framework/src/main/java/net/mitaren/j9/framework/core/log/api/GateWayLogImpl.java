/*
 * Sends an EventLogRecode to one of three sinks: standard output, an slf4j logger, or a database.
 * The store path takes the record's "action" event as the summary row. It then adds one event row
 * for each named event the record holds, in EventLogRecode's event order, and one row for each
 * recorded database operation, numbered by list position. Every row is keyed by the record id, and
 * the summary row is saved before the child rows.
 */
package net.mitaren.j9.framework.core.log.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.mitaren.j9.framework.core.db.DbApi;
import net.mitaren.j9.framework.core.log.EventLogRecode;
import net.mitaren.j9.framework.core.log.EventLogRecode.EventsObject;
import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.core.log.bean.LogEvent;
import net.mitaren.j9.framework.core.log.bean.LogEventDb;
import net.mitaren.j9.framework.core.log.bean.LogEventDbId;
import net.mitaren.j9.framework.core.log.bean.LogEventId;
import net.mitaren.j9.framework.core.log.bean.LogMain;
import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.framework.util.DateUtil;

import org.slf4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class GateWayLogImpl implements GateWayLog {

	/**
	 * Bean id handed to DbApi.getInstance; it picks the database connection that all three log
	 * tables are written through.
	 */
	private static final String logSupportBeanId = "logSessionFactory";

	private static final Logger logger = LogFactory.getLogger(GateWayLogImpl.class);

	@Override
	public void print(EventLogRecode recode) {
		System.out.println(recode.toString());

	}

	@Override
	public void store(EventLogRecode recode) {
		// The record must hold an "action" event, because its start time and diff time fill the
		// summary row. Without one, eventObject is null and the call fails before anything is
		// saved. The status column gets 1 for success and 0 for error, and -1 is passed as the
		// fallback for an elapsed time that cannot be converted.
		DbApi dbApi = DbApi.getInstance(logSupportBeanId);

		// ---------保存日志到数据库---------

		EventsObject eventObject = recode.getEventObject("action");

		// 处理日志
		LogMain main = new LogMain(recode.getId(), recode.getActionId(), DateUtil.format(new Date(eventObject
				.getStartTime()), "yyyy-MM-dd HH:mm:ss"),
				recode.getIp(), recode.isError() ? 0 : 1, ConvertUtil
						.toInteger(eventObject.getDiffTime(),
								-1), recode.toString(), recode.getParamData(), recode.getReturnData(), recode
						.getRequestPath());

		String[] eventOrder = EventLogRecode.getEventOrder();
		List<LogEvent> listEvent = new ArrayList<LogEvent>();

		List<LogEventDb> listDb = new ArrayList<LogEventDb>();

		// Walking the fixed order, not the record's own map, keeps the row order stable. Events
		// the record lacks are skipped, so only events that occurred get rows, each keyed by
		// record id plus event name.
		for (String event : eventOrder) {
			EventsObject object = recode.getEventObject(event);
			if (object != null) {
				listEvent.add(new LogEvent(new LogEventId(recode.getId(), event), // 逻辑id
						ConvertUtil.toInteger(object.getDiffTime(), -1), ConvertUtil.toLong(object.getStartMm(), -1L),
						ConvertUtil.toLong(object.getEndMm(), -1L)));
			}
		}

		List<EventsObject> list = recode.getDbOperation();
		// The loop index becomes dbOrder: the first operation is 0, the second 1, and so on. This
		// keeps (logpk, dbOrder) unique even when the same SQL runs twice. The size falls back to
		// 0 and the time to -1.
		for (int i = 0; i < list.size(); i++) {

			EventsObject object = list.get(i);
			listDb.add(new LogEventDb(new LogEventDbId(recode.getId(), i), ConvertUtil.toString(object.getEventObject()),
					ConvertUtil.toInteger(object.getDiffTime(), -1), ConvertUtil.toInteger(object.getSize(), 0)));

		}

		// The parent row goes first so the event and db rows, which share its key, follow it.
		dbApi.save(LogMain.class.getName(), main);
		// Empty lists are not handed to dbApi, so a request with no events or no SQL writes only
		// the summary row.
		if (listEvent.size() > 0) {
			dbApi.save(LogEvent.class.getName(), listEvent);

		}
		if (listDb.size() > 0) {
			dbApi.save(LogEventDb.class.getName(), listDb);

		}

	}

	@Override
	public void log4j(EventLogRecode recode) {
		logger.info(recode.toString());

	}

}

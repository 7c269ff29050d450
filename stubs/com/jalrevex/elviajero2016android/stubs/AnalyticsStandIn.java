package com.jalrevex.elviajero2016android.stubs;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stand-in for the analytics SDK that TrackerService reports to: it logs each event with DpsLog and
 * keeps it, so that a test can read the events sent.
 */
@Singleton
public class AnalyticsStandIn {
    public static final class Event {
        public final String name;
        public final Map<String, String> variables;

        Event(String name, Map<String, String> variables) {
            this.name = name;
            this.variables = variables;
        }
    }

    private final List<Event> _events = Collections.synchronizedList(new ArrayList<Event>());

    @Inject
    public AnalyticsStandIn() {
    }

    public void send(String name, Map<String, String> variables) {
        DpsLog.i(DpsLogCategory.MODEL, "analytics event %s %s", name, variables);
        _events.add(new Event(name, variables));
    }

    public List<Event> getEvents() {
        return _events;
    }
}

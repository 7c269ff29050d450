/*
 * Records each add and remove signal of a SignalingHashMap as its kind plus the list of values it
 * carries, then checks which map operations fire which signals. The signals carry values, not
 * keys.
 */
package com.jalrevex.elviajero2016android.signal.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrevex.elviajero2016android.signal.Signal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SignalingHashMapTest {

    private final SignalingHashMap<String, String> _map = new SignalingHashMap<String, String>();
    private final List<String> _events = new ArrayList<String>();

    public SignalingHashMapTest() {
        _map.getAddSignal().add(recorder("add", _events));
        _map.getRemoveSignal().add(recorder("remove", _events));
    }

    private static Signal.Handler<List<String>> recorder(final String kind, final List<String> events) {
        return values -> events.add(kind + values);
    }

    @Test
    public void putAndRemoveSignalTheValues() {
        _map.put("a", "A");
        // Putting an equal value again fires nothing, while replacing A with A2 fires a remove of
        // the old value before the add of the new one; removing a missing key fires nothing.
        _map.put("a", "A");
        _map.put("a", "A2");
        _map.putAll(Map.of("b", "B"));
        _map.remove("a");
        _map.remove("missing");
        assertEquals(List.of("add[A]", "remove[A]", "add[A2]", "add[B]", "remove[A2]"), _events);
    }

    @Test
    public void removeAllSignalsTheRemovedValuesInOneList() {
        _map.put("a", "A");
        _map.put("b", "B");
        _map.put("c", "C");
        _events.clear();
        _map.removeAll(List.of("a", "c", "missing"));
        assertEquals(1, _events.size());
        // Both removed values arrive in one list whose order is not fixed, so either order is
        // accepted; the missing key adds nothing.
        assertTrue(_events.get(0).equals("remove[A, C]") || _events.get(0).equals("remove[C, A]"));
        assertEquals(Map.of("b", "B"), _map);
    }

    @Test
    public void cloneIsACopyWithItsOwnSignals() {
        _map.put("a", "A");
        _events.clear();
        // Changes to the copy fire none of the original's handlers and leave the original map
        // unchanged.
        Map<String, String> copy = _map.clone();
        copy.put("b", "B");
        copy.remove("a");
        assertEquals(Map.of("b", "B"), copy);
        assertEquals(Map.of("a", "A"), _map);
        assertEquals(List.of(), _events);
    }
}

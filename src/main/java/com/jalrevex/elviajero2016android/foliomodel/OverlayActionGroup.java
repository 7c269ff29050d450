/*
 * Child actions read from a group element, with the group's type (sequence or parallel) and its
 * loop count (1 when loop is absent).
 */
package com.jalrevex.elviajero2016android.foliomodel;

import java.util.ArrayList;
import java.util.List;

public class OverlayActionGroup extends BaseOverlayAction {
    public enum Type { PARALLEL, SEQUENCE }

    public Type type;
    public List<BaseOverlayAction> actions = new ArrayList<BaseOverlayAction>();
    public int loopCount;
}

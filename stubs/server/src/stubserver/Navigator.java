/*
 * Part of the backend stand-in: shortest routes (Dijkstra) over the walk graphs of the data files.
 * Each floor's nodes and edges, the stairs and elevators between a building's floors, and for a
 * campus the outdoor graph joined to each building's ground-floor door. pass_mode 0 takes either
 * kind of floor change, 110100 only stairs, 110300 only elevators.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

class Navigator {

    static final int STAIR = 110100, ELEVATOR = 110300;
    private static final String OUTDOOR = "-1";

    /** A graph node: its building and floor ("-1" outdoors) and its map coordinates. */
    private static final class Node {
        final String bdId, flId;
        final int flNum;
        final float x, y;
        final List<Object[]> links = new ArrayList<>();

        Node(String bdId, String flId, int flNum, float x, float y) {
            this.bdId = bdId;
            this.flId = flId;
            this.flNum = flNum;
            this.x = x;
            this.y = y;
        }
    }

    private final StubServer server;
    private final Map<String, Node> nodes = new HashMap<>();

    Navigator(StubServer server) {
        this.server = server;
    }

    private void link(Node a, Node b, double weight, int facility) {
        a.links.add(new Object[]{b, weight, facility});
        b.links.add(new Object[]{a, weight, facility});
    }

    private static double distance(Node a, Node b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private void build(JsonObject hospital, int passMode) {
        for (JsonElement be : hospital.getAsJsonArray("buildings")) {
            JsonObject building = be.getAsJsonObject();
            String bdId = building.get("bd_id").getAsString();
            Node previousStair = null, previousElevator = null;
            for (JsonElement fe : building.getAsJsonArray("floors")) {
                JsonObject floor = fe.getAsJsonObject();
                String flId = floor.get("fl_id").getAsString();
                int flNum = floor.get("fl_num").getAsInt();
                for (Map.Entry<String, JsonElement> n : floor.getAsJsonObject("nodes").entrySet()) {
                    JsonArray p = n.getValue().getAsJsonArray();
                    nodes.put(bdId + "|" + flId + "|" + n.getKey(),
                            new Node(bdId, flId, flNum, p.get(0).getAsFloat(), p.get(1).getAsFloat()));
                }
                for (JsonElement e : floor.getAsJsonArray("edges")) {
                    Node a = nodes.get(bdId + "|" + flId + "|" + e.getAsJsonArray().get(0).getAsString());
                    Node b = nodes.get(bdId + "|" + flId + "|" + e.getAsJsonArray().get(1).getAsString());
                    link(a, b, distance(a, b), 0);
                }
                Node stair = nodes.get(bdId + "|" + flId + "|stair");
                Node elevator = nodes.get(bdId + "|" + flId + "|elevator");
                // A floor without a stair or elevator node breaks that shaft there.
                if (previousStair != null && stair != null && passMode != ELEVATOR) {
                    link(previousStair, stair, 15, STAIR);
                }
                if (previousElevator != null && elevator != null && passMode != STAIR) {
                    link(previousElevator, elevator, 20, ELEVATOR);
                }
                previousStair = stair;
                previousElevator = elevator;
            }
        }
        JsonObject outdoor = hospital.getAsJsonObject("outdoor");
        if (outdoor == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> n : outdoor.getAsJsonObject("nodes").entrySet()) {
            JsonArray p = n.getValue().getAsJsonArray();
            nodes.put(OUTDOOR + "|" + n.getKey(), new Node(OUTDOOR, OUTDOOR, 0, p.get(0).getAsFloat(), p.get(1).getAsFloat()));
        }
        for (JsonElement e : outdoor.getAsJsonArray("edges")) {
            Node a = nodes.get(OUTDOOR + "|" + e.getAsJsonArray().get(0).getAsString());
            Node b = nodes.get(OUTDOOR + "|" + e.getAsJsonArray().get(1).getAsString());
            link(a, b, distance(a, b), 0);
        }
        for (Map.Entry<String, JsonElement> entrance : outdoor.getAsJsonObject("entrances").entrySet()) {
            for (Node door : nodes.values()) {
                if (door.bdId.equals(entrance.getKey()) && door.flNum == 1
                        && nodes.get(door.bdId + "|" + door.flId + "|door") == door) {
                    link(nodes.get(OUTDOOR + "|" + entrance.getValue().getAsString()), door, 1, 0);
                }
            }
        }
    }

    JsonObject route(Map<String, String> query) {
        JsonObject hospital = server.hospital(query.get("bdg_id"));
        if (hospital == null) {
            return StubServer.error(1122, "bdg_id not exist");
        }
        int passMode;
        try {
            passMode = Integer.parseInt(query.getOrDefault("pass_mode", "0"));
        } catch (NumberFormatException e) {
            return StubServer.error(1205, "can not match nav method");
        }
        build(hospital, passMode);
        String startBd = query.get("start_bd_id"), startFl = query.get("start_fl_id");
        Node start;
        try {
            start = new Node(startBd, startFl, 0, Float.parseFloat(query.get("start_x")), Float.parseFloat(query.get("start_y")));
        } catch (RuntimeException e) {
            return StubServer.error(1202, "start_pos error");
        }
        Node nearest = null;
        for (Node n : nodes.values()) {
            if (n.bdId.equals(startBd) && n.flId.equals(startFl) && (nearest == null || distance(n, start) < distance(nearest, start))) {
                nearest = n;
            }
        }
        if (nearest == null) {
            return StubServer.error(1203, "start_bd error");
        }
        Node end = nodes.get(query.get("end_bd_id") + "|" + query.get("end_fl_id") + "|r" + query.get("end_rm_id"));
        if (end == null) {
            return StubServer.error(1204, "end_poi error");
        }
        start = new Node(startBd, startFl, nearest.flNum, start.x, start.y);
        link(start, nearest, distance(start, nearest), 0);
        List<Object[]> path = shortestPath(start, end);
        if (path == null) {
            return StubServer.error(3001, "no path");
        }
        return StubServer.ok(describe(path, hospital));
    }

    /** The nodes from start to end, each with the facility of the link that reached it. */
    private List<Object[]> shortestPath(Node start, Node end) {
        Map<Node, Double> dist = new HashMap<>();
        Map<Node, Object[]> via = new HashMap<>();
        PriorityQueue<Object[]> queue = new PriorityQueue<>((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
        dist.put(start, 0.0);
        queue.add(new Object[]{start, 0.0});
        while (!queue.isEmpty()) {
            Object[] head = queue.poll();
            Node node = (Node) head[0];
            if ((Double) head[1] > dist.get(node)) {
                continue;
            }
            if (node == end) {
                LinkedList<Object[]> path = new LinkedList<>();
                for (Node n = end; n != null; ) {
                    Object[] step = via.get(n);
                    path.addFirst(new Object[]{n, step == null ? 0 : step[1]});
                    n = step == null ? null : (Node) step[0];
                }
                return path;
            }
            for (Object[] link : node.links) {
                Node next = (Node) link[0];
                double d = dist.get(node) + (Double) link[1];
                if (d < dist.getOrDefault(next, Double.MAX_VALUE)) {
                    dist.put(next, d);
                    via.put(next, new Object[]{node, link[2]});
                    queue.add(new Object[]{next, d});
                }
            }
        }
        return null;
    }

    /** Splits the node path into the start building, the outdoor leg and the destination building. */
    private JsonObject describe(List<Object[]> path, JsonObject hospital) {
        List<JsonObject> segments = new ArrayList<>();
        Map<String, JsonArray> switches = new HashMap<>();
        JsonObject segment = null, floor = null;
        Node previous = null;
        for (Object[] step : path) {
            Node node = (Node) step[0];
            if (segment == null || !node.bdId.equals(segment.get("bd_id").getAsString())) {
                segment = new JsonObject();
                segment.addProperty("bd_id", node.bdId);
                segment.add("paths", new JsonArray());
                segments.add(segment);
                floor = null;
            }
            if (floor == null || !node.flId.equals(floor.get("fl_id").getAsString())) {
                if (floor != null) {
                    JsonObject change = new JsonObject();
                    change.addProperty("facility_type", (Integer) step[1]);
                    change.addProperty("start_fl", previous.flId);
                    change.addProperty("end_fl", node.flId);
                    change.addProperty("start_fls", "1");
                    change.addProperty("end_fls", "1");
                    change.addProperty("start_fl_num", previous.flNum);
                    change.addProperty("end_fl_num", node.flNum);
                    switches.computeIfAbsent(node.bdId, k -> new JsonArray()).add(change);
                }
                floor = new JsonObject();
                floor.addProperty("fl_num", node.flNum);
                floor.addProperty("fl_id", node.flId);
                floor.addProperty("fls_id", "1");
                floor.add("points", new JsonArray());
                segment.getAsJsonArray("paths").add(floor);
            }
            JsonArray point = new JsonArray();
            point.add(node.x);
            point.add(node.y);
            floor.getAsJsonArray("points").add(point);
            previous = node;
        }
        JsonObject data = new JsonObject();
        JsonArray insideOut = new JsonArray(), inside = new JsonArray(), outside = new JsonArray();
        for (int i = 0; i < segments.size(); i++) {
            JsonObject s = segments.get(i);
            if (s.get("bd_id").getAsString().equals(OUTDOOR)) {
                outside = s.getAsJsonArray("paths").get(0).getAsJsonObject().getAsJsonArray("points");
            } else if (i == segments.size() - 1) {
                inside.add(s);
            } else {
                insideOut.add(s);
            }
        }
        data.add("inside_out", insideOut);
        data.add("paths_outside", outside);
        data.add("paths_inside", inside);
        JsonArray switchList = new JsonArray();
        for (Map.Entry<String, JsonArray> e : switches.entrySet()) {
            JsonObject sf = new JsonObject();
            sf.addProperty("bd_id", e.getKey());
            sf.add("switches", e.getValue());
            switchList.add(sf);
        }
        data.add("switches", switchList);
        return data;
    }
}

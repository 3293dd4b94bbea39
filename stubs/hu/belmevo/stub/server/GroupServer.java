/*
 * Stands in for the group-travel back end: it holds the groups, their members and their state, in
 * memory, on loopback.
 */
package hu.belmevo.stub.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * POST groups?member=M&name=N&target=T makes a group led and owned by M, with a new id. POST
 * groups/ID/members?member=M&name=N joins M to it. GET groups/ID?member=M gives the group as M sees
 * it. DELETE groups/ID/members/X takes X out (the owner's own leaving ends the group). A group
 * answers as {id, target, owner, state, members: [{id, name, leader}]}; an unknown group, or one M
 * is not in, is 404.
 */
public class GroupServer extends StubServer {
	private static final String ID_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

	private final Map<String, ObjectNode> groups = new LinkedHashMap<String, ObjectNode>();
	private final Random random = new Random();

	@Override
	protected synchronized void answer(HttpExchange exchange, String[] path, Map<String, String> query)
			throws Exception {
		String method = exchange.getRequestMethod();
		String member = query.get("member");
		ObjectNode group = path.length > 1 ? groups.get(path[1]) : null;
		if (!"groups".equals(path[0])) {
			notFound(exchange);
		} else if (path.length == 1 && "POST".equals(method) && member != null) {
			String id = newId();
			group = mapper.createObjectNode().put("id", id).put("target", query.get("target")).put("owner", member);
			group.putNull("state");
			group.putArray("members").addObject().put("id", member).put("name", query.get("name")).put("leader", true);
			groups.put(id, group);
			sendJson(exchange, group);
		} else if (group == null) {
			notFound(exchange);
		} else if (path.length == 3 && "members".equals(path[2]) && "POST".equals(method) && member != null) {
			if (indexOf(group, member) < 0) {
				((ArrayNode) group.get("members")).addObject().put("id", member).put("name", query.get("name"))
						.put("leader", false);
			}
			sendJson(exchange, group);
		} else if (path.length == 2 && "GET".equals(method) && indexOf(group, member) >= 0) {
			sendJson(exchange, group);
		} else if (path.length == 4 && "members".equals(path[2]) && "DELETE".equals(method)) {
			if (path[3].equals(group.get("owner").asText())) {
				groups.remove(path[1]);
			} else if (indexOf(group, path[3]) >= 0) {
				((ArrayNode) group.get("members")).remove(indexOf(group, path[3]));
			}
			send(exchange, 204, new byte[0]);
		} else {
			notFound(exchange);
		}
	}

	private String newId() {
		StringBuilder id = new StringBuilder();
		do {
			id.setLength(0);
			for (int i = 0; i < 6; i++) {
				id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
			}
		} while (groups.containsKey(id.toString()));
		return id.toString();
	}

	private static int indexOf(ObjectNode group, String member) {
		ArrayNode members = (ArrayNode) group.get("members");
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).get("id").asText().equals(member)) {
				return i;
			}
		}
		return -1;
	}
}

"""Stand-in for the SDK's backend server, which cannot be had here: a plain in-memory HTTP server on
127.0.0.1 that answers each SDK call (the path) from what it was sent and from stubs/dashboard.json."""
import json, os, re, sys, threading, time
from http.server import BaseHTTPRequestHandler, HTTPServer

dash = json.load(open("stubs/dashboard.json"))
TOPIC, GROUP, USER, ACTIVITY = range(4)
users, activities, devices, identities, friends, follows, reactions = {}, {}, {}, {}, {}, {}, {}
groups, members, chats, links, promo_codes, referrals = {}, {}, {}, {}, {}, []
tokens, push_on, inboxes, pushes = {}, {}, {}, {}
last_id = [0]


class Failure(Exception):
    pass


def check(ok, code, message):
    if not ok:
        raise Failure(code, message)


def new_id():
    last_id[0] += 1
    return str(last_id[0])


def entity(kind, id):
    found = {TOPIC: {t["id"]: t for t in dash["topics"]}, GROUP: groups, USER: users, ACTIVITY: activities,
             "chat": chats, "promo code": promo_codes}.get(kind, {}).get(id)
    check(found is not None, 404, "Unknown id %s" % id)
    return found


def pub(user):
    return {k: v for k, v in entity(USER, user).items() if k != "privateProperties"}


def new_user():
    id = new_id()
    users[id] = {"id": id, "displayName": "User " + id, "identities": {}, "publicProperties": {}, "privateProperties": {}}
    return id


def add_identity(user, identity):
    identities[identity["providerId"], identity["providerUserId"]] = user
    users[user]["identities"][identity["providerId"]] = identity["providerUserId"]


def identity_user(identity):
    if (identity["providerId"], identity["providerUserId"]) not in identities:
        add_identity(new_user(), identity)
    return identities[identity["providerId"], identity["providerUserId"]]


def sign_in(user):
    devices[device] = user
    return {"user": users[user], "testDevice": device in dash["testDevices"]}


def user_id(id):
    """The user of a {"id","providerId"}: without a provider, the id is the user's own."""
    user = id.get("id") if id.get("providerId") is None else identities.get((id["providerId"], id.get("id")))
    return entity(USER, user)["id"]


def user_ids(ids):
    return [user_id({"id": id, "providerId": ids.get("providerId")}) for id in ids.get("ids", [])]


def at(target, query):
    return target.get("type") == query.get("type") and target.get("id") == query.get("id")


def tags(content):
    return re.findall(r"#(\w+)", content.get("text") or "")


def friends_of(user):
    return friends.setdefault(user, {})


def members_of(group):
    return members[entity(GROUP, group)["id"]]


def group_members(group):
    return [dict(pub(u), membership=m) for u, m in members_of(group).items()]


def chat(target):
    """The chat of that id, or of the device's user with that user (one for the two, made if new)."""
    if "userId" not in target:
        return entity("chat", target.get("id"))
    pair = sorted((me, user_id(target["userId"])))
    for found in chats.values():
        if found["members"] == pair:
            return found
    id = new_id()
    chats[id] = {"id": id, "members": pair, "messages": []}
    return chats[id]


def chat_view(chat):
    return {"id": chat["id"], "otherMember": pub(chat["members"][chat["members"][0] == me]),
            "lastMessage": (chat["messages"] or [None])[-1]}


def named(items, key, query):
    return [item for item in items if (query.get("name") or "").lower() in (item.get(key) or "").lower()]


def page(items, paging):
    start = int(paging.get("next") or 0)
    end = start + paging["limit"] if paging.get("limit") else len(items)
    return {"entries": items[start:end], "next": str(end) if end < len(items) else ""}


def answer(call, b):
    call = call.replace("Communities.", "")  # Communities calls go by their method's name
    if call == "GetSocial.init":
        check(b.get("appId") in (None, dash["appId"]), 404, "Unknown app %s" % b.get("appId"))
        return sign_in(identity_user(b["identity"]) if "identity" in b else me or new_user())
    if call == "GetSocial.switchUser":
        return sign_in(identity_user(b))
    if call == "GetSocial.resetUser":
        return sign_in(new_user())
    if call == "GetSocial.reset":
        devices.pop(device, None)
        return None
    check(me, 401, "No user on this device")
    user = users[me]
    if call == "CurrentUser.addIdentity":
        holder = identities.get((b["providerId"], b["providerUserId"]), me)
        if holder != me:
            return {"conflictUser": pub(holder)}
        add_identity(me, b)
        return user
    if call == "CurrentUser.removeIdentity":
        identities.pop((b["providerId"], user["identities"].pop(b["providerId"], None)), None)
        return user
    if call == "CurrentUser.updateDetails":
        user.update(b)
        if "avatar" in b:
            user["avatarUrl"] = "data:image/png;base64," + user.pop("avatar").replace("\n", "")
        return user
    if call == "CurrentUser.refresh":
        return user
    if call == "postActivity":
        target, id = b["target"], new_id()
        parent = entity(target["type"], target["id"])
        if target["type"] == ACTIVITY:
            parent["commentsCount"] += 1
        activities[id] = dict(b["content"], id=id, author=pub(me), target=target, createdAt=int(time.time()),
                              tags=tags(b["content"]), reactionsCount=0, commentsCount=0)
        return activities[id]
    if call == "getActivity":
        return entity(ACTIVITY, b["id"])
    if call == "updateActivity":
        activity = entity(ACTIVITY, b["id"])
        activity.update(b["content"], tags=tags(b["content"]))
        return activity
    if call == "removeActivities":
        for id in b["ids"]:
            del activities[entity(ACTIVITY, id)["id"]]
        return None
    if call == "getAnnouncements":
        return [a for a in dash["announcements"] if at(a["target"], b)]
    if call in ("addReaction", "removeReaction"):
        activity = entity(ACTIVITY, b["activityId"])
        mine = reactions.setdefault(b["activityId"], {}).setdefault(me, {})
        if call == "addReaction":
            mine[b["reaction"]] = True
        else:
            mine.pop(b["reaction"], None)
        activity["reactionsCount"] = sum(map(len, reactions[b["activityId"]].values()))
        return None
    if call == "getTags":
        return sorted({tag for a in activities.values() for tag in a["tags"] if b.get("name", "") in tag})
    if call == "reportActivity":
        entity(ACTIVITY, b["id"])
        print("report by user", me, json.dumps(b), file=sys.stderr, flush=True)
        return None
    if call in ("addFriends", "removeFriends", "setFriends"):
        if call == "setFriends":
            for friend in friends_of(me):
                friends_of(friend).pop(me)
            friends_of(me).clear()
        for friend in user_ids(b):
            for one, other in (me, friend), (friend, me):
                if call == "removeFriends":
                    friends_of(one).pop(other, None)
                elif friend != me:
                    friends_of(one)[other] = True
        return len(friends_of(me))
    if call == "areFriends":
        return {id: id in friends_of(me) for id in user_ids(b)}
    if call == "isFriend":
        return user_id(b) in friends_of(me)
    if call in ("follow", "unfollow"):
        mine = follows.setdefault(me, {})
        for id in b["ids"]:
            entity(b["type"], id)
            mine[b["type"], id] = call == "follow"
        return sum(followed and kind == b["type"] for (kind, _), followed in mine.items())
    if call == "isFollowing":
        mine, q = follows.get(user_id(b["userId"]), {}), b["query"]
        return {id: mine.get((q["type"], id), False) for id in q["ids"]}
    if call == "getUser":
        return pub(user_id(b))
    if call == "getUsersByIds":
        return {id: pub(id) for id in user_ids(b)}
    if call == "getTopic":
        return entity(TOPIC, b["id"])
    if call == "createGroup":
        check(b["id"] not in groups, 409, "Taken id %s" % b["id"])
        groups[b["id"]], members[b["id"]] = dict(b, createdAt=int(time.time())), {me: {"role": 0, "status": 2}}
        return groups[b["id"]]
    if call == "updateGroup":
        entity(GROUP, b["id"]).update(b["content"])
        return groups[b["id"]]
    if call == "removeGroups":
        for id in b["ids"]:
            del groups[entity(GROUP, id)["id"]]
        return None
    if call == "getGroup":
        return entity(GROUP, b["id"])
    if call in ("addGroupMembers", "updateGroupMembers", "removeGroupMembers"):
        group = members_of(b["groupId"])
        for id in user_ids(b["userIdList"]):
            if call == "removeGroupMembers":
                group.pop(id, None)
            else:
                group[id] = {"role": b.get("role"), "status": b.get("status")}
        return None if call == "removeGroupMembers" else group_members(b["groupId"])
    if call == "areGroupMembers":
        return {id: members_of(b["groupId"]).get(id) for id in user_ids(b["userIdList"])}
    if call == "sendChatMessage":
        messages = chat(b["target"])["messages"]
        messages.append(dict(b["content"], id=new_id(), author=pub(me), sentAt=int(time.time())))
        return messages[-1]
    if call == "getChat":
        return chat_view(chat(b))
    if call == "Invites.getAvailableChannels":
        return dash["channels"]
    if call in ("Invites.create", "Invites.createLink"):
        token, content = new_id(), b.get("content", b)
        url = "http://127.0.0.1:%d/invite/%s" % (server.server_port, token)
        links[url] = {"token": token, "referrerUserId": me, "referrerChannelId": b.get("channelId"),
                      "linkParams": content.get("linkParams")}
        return url if "content" not in b else {"url": url, "subject": content.get("subject"),
                                               "text": " ".join(filter(None, (content.get("text"), url)))}
    if call == "Invites.getReferralData":
        if b["url"] in links:
            referrals.append((links[b["url"]]["referrerUserId"], me, "install", {}))
        return links.get(b["url"])
    if call == "Invites.setReferrer":
        referrals.append((user_id(b["userId"]), me, b["eventName"], b.get("customData")))
        return None
    if call == "PromoCodes.create":
        code = b.get("code") or new_id()
        promo_codes[code] = dict(b, code=code, claimCount=0, creator=pub(me))
        return promo_codes[code]
    if call in ("PromoCodes.get", "PromoCodes.claim"):
        promo_code = entity("promo code", b["code"])
        if call == "PromoCodes.claim":
            check(not 0 < promo_code["maxClaimCount"] <= promo_code["claimCount"], 403, "Claimed to the limit")
            promo_code["claimCount"] += 1
        return promo_code
    if call == "Notifications.registerDevice":
        tokens[device] = "push-token-" + device
        return tokens[device]
    if call == "Notifications.setPushNotificationsEnabled":
        push_on[me] = b["enabled"]
        return None
    if call == "Notifications.arePushNotificationsEnabled":
        return push_on.get(me, True)
    if call == "Notifications.send":
        for id in user_ids(b["target"]["userIdList"]):
            inboxes.setdefault(id, []).append(dict(b["content"], id=new_id(), status="unread", createdAt=int(time.time())))
            for pushed in (d for d, user in devices.items() if user == id and d in tokens and push_on.get(id, True)):
                pushes.setdefault(pushed, []).append(inboxes[id][-1])
        return None
    if call == "Notifications.setStatus":
        for notification in inboxes.get(me, []):
            if notification["id"] in b["ids"]:
                notification["status"] = b["status"]
        return None
    if call == "Push.take":
        return pushes.pop(device, [])
    if call.startswith("Analytics."):
        print(call, "by user", me, json.dumps(b), file=sys.stderr, flush=True)
        return None
    # A list call answers a page of its items, and its Count call how many there are.
    name, q = call.replace("Count", ""), b.get("query", b)
    if name == "getActivities":
        author = user_id(q["author"]) if "author" in q else None
        items = [a for a in reversed(activities.values()) if ("type" not in q or at(a["target"], q))
                 and author in (None, a["author"]["id"]) and q.get("tag") in [None] + a["tags"]]
    elif name == "getReactions":
        items = [{"user": pub(u), "reactions": sorted(r)} for u, r in reactions.get(q["activityId"], {}).items()]
    elif name == "getFriends":
        items = [pub(u) for u in friends_of(user_id(q["user"]))]
    elif name == "getSuggestedFriends":
        mutual = {}
        for other in (o for f in friends_of(me) for o in friends_of(f) if o != me and o not in friends_of(me)):
            mutual[other] = mutual.get(other, 0) + 1
        items = [dict(pub(u), mutualFriendsCount=n) for u, n in mutual.items()]
    elif name == "getFollowers":
        items = [pub(u) for u in users if follows.get(u, {}).get((q.get("type"), q.get("id")))]
    elif name == "getUsers":
        items = named([pub(u) for u in users], "displayName", q)
    elif name == "getTopics":
        items = named(dash["topics"], "title", q)
    elif name == "getGroups":
        items = named(list(reversed(groups.values())), "title", q)
    elif name == "getGroupMembers":
        items = group_members(q["groupId"])
    elif name == "getChatMessages":
        items = chat(q["chatId"])["messages"]
    elif name == "getChats":
        items = [chat_view(c) for c in reversed(chats.values()) if me in c["members"]]
    elif name in ("Invites.getReferredUsers", "Invites.getReferrerUsers"):
        side = name.endswith("ReferrerUsers")
        items = [dict(pub(r[1 - side]), eventData=r[3]) for r in referrals if r[side] == me and r[2] == q.get("eventName")]
    elif name == "Notifications.get":
        items = [n for n in reversed(inboxes.get(me, [])) if q.get("status") in (None, n["status"])]
    else:
        raise Failure(404, "Unknown call " + call)
    return page(items, b) if name == call else len(items)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        global device, me
        device, status = self.headers["X-Device"], 200
        me = devices.get(device)
        try:
            result = answer(self.path[1:], json.loads(self.rfile.read(int(self.headers["Content-Length"]))))
        except Exception as e:
            status, message = e.args if isinstance(e, Failure) else (400, "Bad body: %r" % e)
            result = {"code": status, "message": message}
        data = json.dumps(result).encode()
        self.send_response(status)
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


server = HTTPServer(("127.0.0.1", 0), Handler)
print(server.server_port, flush=True)
threading.Thread(target=lambda: (sys.stdin.read(), os._exit(0)), daemon=True).start()
server.serve_forever()

#!/usr/bin/env python3
"""Stand-in for the servers the app talks to, on loopback, in one small program (stdlib only;
fax thumbnails are drawn by poppler's pdftoppm).

    python3 stubs/server/standin_server.py --port 8765 --data <folder>
        [--fax-key KEY --fax-secret SECRET] [--complete-after 2] [--rate-limit 0]

It serves, under one base address (the app's setting faxapp.server / server_url):
- /v2/...           the fax provider's REST API (shape: stubs/PROVIDER_API.md). HTTP Basic with
                    the key and secret given here (default empty: the app's fax_api_key and
                    fax_api_secret resources are empty). A sent fax is "inprogress" and completes
                    after --complete-after seconds (success; failure when the number has fewer
                    than 7 digits); --rate-limit N refuses more than N sends a minute with 429.
- /standin/incoming POST ?number=+1...&from=+1... with a PDF body: an incoming fax to that
                    number (also: PDF files dropped into <data>/incoming/<number>/).
- /subscription/check  the backend's purchase check; nothing is ever bought, so every answer is
                    "not subscribed" (expired a day ago, autoRenewing false).
- /ddb              DynamoDB's JSON protocol (X-Amz-Target DynamoDB_20120810.<Op>): GetItem,
                    PutItem, UpdateItem (AttributeUpdates), DeleteItem, Query (KeyConditions, on
                    the table or a global index), Scan, BatchWriteItem, BatchGetItem. Tables are
                    kept in memory and saved to <data>/ddb.json.
- /drive/v3, /upload/drive/v3  Google Drive v3 files: list (q: trashed, '<id>' in parents, name,
                    mimeType; pageToken paging), get (alt=media with Range), create (folders; upload
                    resumable or multipart), delete. Over <data>/cloud/drive/.
- /2/files          Dropbox v2: list_folder, list_folder/continue, download. Over <data>/cloud/dropbox/.
- /v1.0/drive       OneDrive: items/{id} (with its children), items/{id}/children, items/{id}/content.
                    Over <data>/cloud/onedrive/.
- /2.0              Box: folders/{id} (item_collection), files/{id}, files/{id}/content. Over
                    <data>/cloud/box/. An item's id in the four drives is its encoded path ("root";
                    "0" for Box's top). Any bearer token is taken: sign-in is local (see the app's
                    sign-in stand-ins). --page-size sets the page length of the listings.
- /cognito, /sts    Cognito Identity (GetId, GetOpenIdToken, GetCredentialsForIdentity) and STS
                    AssumeRoleWithWebIdentity: local ids and throw-away credentials, no real auth.
The backend's duties are done here too: a completed send updates that fax's record in the fax
table (status 4 sent / 2 failed, deliveredAt, updateAt); an incoming fax to a number held by a user
gets a record (status 0) in the fax table for that user.
"""
import argparse
import base64
import binascii
import json
import mimetypes
import os
import re
import subprocess
import threading
import time
import urllib.parse
import uuid
import zlib
from datetime import datetime, timezone
from decimal import Decimal
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LOCK = threading.RLock()
ARGS = None

# Hash key of each table, by the end of its name (the names carry the app's prefix).
TABLE_KEYS = [("AndroidUsers", "userID"), ("AndroidUser", "userID"), ("AndroidFaxinfo", "faxID"),
              ("AndroidCredit", "creditID"), ("AndroidRule", "rule_id"), ("AndroidBlackList", "Account"),
              ("AndroidDevice", "deviceID"), ("FaxObjectList", "faxObjectID"),
              ("FaxReceiverUsersDue", "userID")]
FAX_TABLE_SUFFIX = "AndroidFaxinfo"
USER_TABLE_SUFFIX = "AndroidUser"
CREDIT_TABLE_SUFFIX = "AndroidCredit"

# Area codes the provider offers numbers in (country code, area code, city, state, country, toll free).
AREA_CODES = [
    ("1", "212", "New York", "NY", "United States of America", False),
    ("1", "224", "Evanston", "IL", "United States of America", False),
    ("1", "312", "Chicago", "IL", "United States of America", False),
    ("1", "415", "San Francisco", "CA", "United States of America", False),
    ("1", "512", "Austin", "TX", "United States of America", False),
    ("1", "617", "Boston", "MA", "United States of America", False),
    ("1", "206", "Seattle", "WA", "United States of America", False),
    ("1", "305", "Miami", "FL", "United States of America", False),
    ("1", "416", "Toronto", "ON", "Canada", False),
    ("1", "604", "Vancouver", "BC", "Canada", False),
    ("1", "800", "", "", "United States of America", True),
    ("1", "888", "", "", "United States of America", True),
]


def now_iso(t=None):
    t = time.time() if t is None else t
    return datetime.fromtimestamp(t, timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.") + "%03dZ" % (int(t * 1000) % 1000)


def app_stamp(t=None):
    """The app's UTC stamp: 17 digits, yyyyMMddHHmmssSSS."""
    t = time.time() if t is None else t
    return datetime.fromtimestamp(t, timezone.utc).strftime("%Y%m%d%H%M%S") + "%03d" % (int(t * 1000) % 1000)


class State:
    """Everything the server keeps, saved as JSON files in the data folder."""

    def __init__(self, folder):
        self.folder = folder
        os.makedirs(os.path.join(folder, "files"), exist_ok=True)
        os.makedirs(os.path.join(folder, "incoming"), exist_ok=True)
        self.ddb = self._load("ddb.json", {})
        fax = self._load("fax.json", {})
        self.faxes = fax.get("faxes", {})
        self.numbers = fax.get("numbers", {})
        self.next_id = fax.get("next_id", 1000)
        ident = self._load("identity.json", {})
        self.identities = ident.get("identities", {})   # login token -> identity id
        self.open_id_tokens = ident.get("tokens", {})   # open id token -> identity id
        self.sends = []                                  # times of recent sends (rate limit)

    def _load(self, name, default):
        path = os.path.join(self.folder, name)
        if os.path.exists(path):
            with open(path) as f:
                return json.load(f)
        return default

    def _save(self, name, value):
        path = os.path.join(self.folder, name)
        with open(path + ".tmp", "w") as f:
            json.dump(value, f, indent=1, sort_keys=True)
        os.replace(path + ".tmp", path)

    def save(self):
        self._save("ddb.json", self.ddb)
        self._save("fax.json", {"faxes": self.faxes, "numbers": self.numbers, "next_id": self.next_id})
        self._save("identity.json", {"identities": self.identities, "tokens": self.open_id_tokens})


STATE = None


# ---------------------------------------------------------------- DynamoDB

class DdbError(Exception):
    def __init__(self, kind, message):
        Exception.__init__(self, message)
        self.kind = kind


def hash_key_of(table):
    for suffix, key in TABLE_KEYS:
        if table.endswith(suffix):
            return key
    raise DdbError("ResourceNotFoundException", "Requested resource not found: Table: %s not found" % table)


def key_string(value):
    return json.dumps(value, sort_keys=True)


def table_items(table):
    hash_key_of(table)
    return STATE.ddb.setdefault(table, {})


def item_key(table, key):
    name = hash_key_of(table)
    if not key or name not in key:
        raise DdbError("ValidationException", "The provided key element does not match the schema")
    return key_string(key[name])


def plain(value):
    """An attribute value as something comparable: Decimal for N, str for S."""
    if "N" in value:
        return Decimal(value["N"])
    if "S" in value:
        return value["S"]
    if "BOOL" in value:
        return value["BOOL"]
    return json.dumps(value, sort_keys=True)


def matches(value, condition):
    if value is None:
        return condition["ComparisonOperator"] == "NULL"
    op = condition["ComparisonOperator"]
    args = [plain(v) for v in condition.get("AttributeValueList", [])]
    v = plain(value)
    try:
        if op == "EQ":
            return v == args[0]
        if op == "NE":
            return v != args[0]
        if op == "LT":
            return v < args[0]
        if op == "LE":
            return v <= args[0]
        if op == "GT":
            return v > args[0]
        if op == "GE":
            return v >= args[0]
        if op == "BETWEEN":
            return args[0] <= v <= args[1]
        if op == "BEGINS_WITH":
            return isinstance(v, str) and v.startswith(args[0])
        if op == "NOT_NULL":
            return True
    except TypeError:
        return False
    raise DdbError("ValidationException", "Unsupported comparison operator " + op)


def index_keys(table, index):
    """Hash and range attribute of a global index, read from its name: <hash>[-<range>]-index."""
    if not index:
        return hash_key_of(table), None
    if not index.endswith("-index"):
        raise DdbError("ValidationException", "The table does not have the specified index: " + index)
    parts = index[:-len("-index")].split("-")
    return parts[0], (parts[1] if len(parts) > 1 else None)


def page(items, body, table, index):
    hash_name, range_name = index_keys(table, index)
    start = body.get("ExclusiveStartKey")
    if start:
        marker = key_string(start.get(hash_key_of(table)))
        keys = [key_string(i.get(hash_key_of(table))) for i in items]
        items = items[keys.index(marker) + 1:] if marker in keys else []
    limit = body.get("Limit")
    result = {"Count": 0, "ScannedCount": 0, "Items": []}
    chosen = items[:limit] if limit else items
    result["Items"] = chosen
    result["Count"] = result["ScannedCount"] = len(chosen)
    if limit and len(items) > limit:
        last = chosen[-1]
        lek = {hash_key_of(table): last[hash_key_of(table)]}
        for name in (hash_name, range_name):
            if name and name in last:
                lek[name] = last[name]
        result["LastEvaluatedKey"] = lek
    return result


def ddb(op, body):
    table = body.get("TableName")
    if op == "GetItem":
        item = table_items(table).get(item_key(table, body.get("Key")))
        return {"Item": item} if item else {}
    if op == "PutItem":
        item = body.get("Item") or {}
        table_items(table)[item_key(table, item)] = item
        after_write(table, item)
        return {}
    if op == "DeleteItem":
        table_items(table).pop(item_key(table, body.get("Key")), None)
        return {}
    if op == "UpdateItem":
        key = body.get("Key")
        items = table_items(table)
        k = item_key(table, key)
        item = items.get(k) or dict(key)
        update_item(item, body.get("AttributeUpdates") or {})
        items[k] = item
        after_write(table, item)
        return {}
    if op == "Query":
        index = body.get("IndexName")
        hash_name, range_name = index_keys(table, index)
        conditions = body.get("KeyConditions") or {}
        if hash_name not in conditions or conditions[hash_name]["ComparisonOperator"] != "EQ":
            raise DdbError("ValidationException", "Query condition missed key schema element: " + hash_name)
        found = [i for i in table_items(table).values()
                 if all(matches(i.get(a), c) for a, c in conditions.items())
                 and (range_name is None or range_name in i)]
        if range_name:
            found.sort(key=lambda i: plain(i[range_name]), reverse=not body.get("ScanIndexForward", True))
        return page(found, body, table, index)
    if op == "Scan":
        conditions = body.get("ScanFilter") or {}
        found = [i for i in table_items(table).values() if all(matches(i.get(a), c) for a, c in conditions.items())]
        return page(found, body, table, None)
    if op == "BatchWriteItem":
        for name, requests in (body.get("RequestItems") or {}).items():
            for request in requests:
                if "PutRequest" in request:
                    ddb("PutItem", {"TableName": name, "Item": request["PutRequest"]["Item"]})
                elif "DeleteRequest" in request:
                    ddb("DeleteItem", {"TableName": name, "Key": request["DeleteRequest"]["Key"]})
        return {"UnprocessedItems": {}}
    if op == "BatchGetItem":
        responses = {}
        for name, request in (body.get("RequestItems") or {}).items():
            responses[name] = [i for i in (ddb("GetItem", {"TableName": name, "Key": k}).get("Item")
                                           for k in request.get("Keys", [])) if i]
        return {"Responses": responses, "UnprocessedKeys": {}}
    raise DdbError("UnknownOperationException", "Unknown operation " + op)


def update_item(item, updates):
    for name, update in updates.items():
        action = update.get("Action", "PUT")
        value = update.get("Value")
        if action == "PUT":
            item[name] = value
        elif action == "DELETE":
            item.pop(name, None)
        elif action == "ADD":
            old = item.get(name)
            if old is None:
                item[name] = value
            else:
                item[name] = {"N": str(Decimal(old["N"]) + Decimal(value["N"]))}


def find_table(suffix):
    for name in STATE.ddb:
        if name.endswith(suffix) and not name.endswith(suffix + "s"):
            return name
    return None


# ---------------------------------------------------------------- the backend's duties

def record_fax_result(fax):
    """A send completed: the fax's record in the fax table gets its status and delivery time. A
    failed send gives the record's cost back to its user, once, as the credit row the app's sync
    reads as a refund: <17-digit completion time>Add;{"number":"+<area> <number>"}, the cost (10
    credits a page)."""
    table = find_table(FAX_TABLE_SUFFIX)
    if table is None:
        return
    item = STATE.ddb[table].get(key_string({"S": str(fax["id"])}))
    if item is None:
        return
    ok = fax["status"] == "success"
    item["status"] = {"N": "4" if ok else "2"}
    if ok:
        item["deliveredAt"] = {"N": str(int(fax["completed_ms"]))}
    else:
        item["error"] = {"S": fax["recipients"][0]["error_message"]}
        cost = int(Decimal(item.get("cost", {}).get("N", "0")))
        if cost > 0:
            number = "+%s %s" % (item.get("areaCode", {}).get("S", ""), item.get("toNumber", {}).get("S", ""))
            credit_id = app_stamp(fax["completed_ms"] / 1000) + "Add;" + json.dumps({"number": number}, separators=(",", ":"))
            credits = find_table(CREDIT_TABLE_SUFFIX) or table[:-len(FAX_TABLE_SUFFIX)] + CREDIT_TABLE_SUFFIX
            STATE.ddb.setdefault(credits, {}).setdefault(key_string({"S": credit_id}), {
                "creditID": {"S": credit_id}, "userID": item["userID"], "credits": {"N": str(cost)},
                "createAt": {"S": app_stamp()}})
    item["updateAt"] = {"S": app_stamp()}


def after_write(table, item):
    """A fax record still "sending" (status 1) whose send has completed takes the result now; so
    does one the app has already marked failed (status 2) from the provider, for its refund."""
    if table.endswith(FAX_TABLE_SUFFIX) and item.get("status") in ({"N": "1"}, {"N": "2"}):
        fax = STATE.faxes.get(item.get("faxID", {}).get("S", ""))
        if fax is not None and fax["direction"] == "sent" and fax["status"] != "inprogress":
            record_fax_result(fax)


def record_incoming(fax, number):
    """An incoming fax to a number a user holds becomes a record (status 0) of that user."""
    users = find_table(USER_TABLE_SUFFIX)
    if users is None:
        return
    holder = [u for u in STATE.ddb[users].values() if u.get("faxNumber", {}).get("S") == number]
    if not holder:
        return
    table = find_table(FAX_TABLE_SUFFIX) or users[:-len(USER_TABLE_SUFFIX)] + FAX_TABLE_SUFFIX
    stamp = app_stamp()
    STATE.ddb.setdefault(table, {})[key_string({"S": str(fax["id"])})] = {
        "faxID": {"S": str(fax["id"])}, "userID": holder[0]["userID"], "type": {"N": "0"},
        "status": {"N": "0"}, "pages": {"N": str(fax["num_pages"])}, "cost": {"N": "0"},
        "fromNumber": {"S": fax["caller_id"]}, "toNumber": {"S": number},
        "date": {"S": stamp}, "updateAt": {"S": stamp}, "isDelete": {"N": "0"}, "toTrash": {"N": "0"},
        "isClear": {"N": "0"}, "inFolder": {"N": "0"}, "deliveredAt": {"N": str(int(fax["completed_ms"]))}}


# ---------------------------------------------------------------- fax provider

class ApiError(Exception):
    def __init__(self, code, message):
        Exception.__init__(self, message)
        self.code = code


def count_pages(data):
    return max(1, len(re.findall(rb"/Type\s*/Page(?![a-zA-Z])", data)))


def new_fax(direction, pdf, numbers, caller_id, tags):
    STATE.next_id += 1
    fax_id = STATE.next_id
    with open(os.path.join(STATE.folder, "files", "%d.pdf" % fax_id), "wb") as f:
        f.write(pdf)
    fax = {"id": fax_id, "direction": direction, "num_pages": count_pages(pdf), "caller_id": caller_id,
           "created_at": now_iso(), "completed_at": None, "completed_ms": 0, "tags": tags,
           "status": "inprogress" if direction == "sent" else "success",
           "recipients": [{"phone_number": n, "status": "inprogress", "error_type": None,
                           "error_message": None, "completed_at": None} for n in numbers]}
    STATE.faxes[str(fax_id)] = fax
    return fax


def complete_fax(fax_id):
    with LOCK:
        fax = STATE.faxes.get(str(fax_id))
        if fax is None or fax["status"] != "inprogress":
            return
        t = time.time()
        fax["completed_at"] = now_iso(t)
        fax["completed_ms"] = int(t * 1000)
        for r in fax["recipients"]:
            digits = re.sub(r"\D", "", r["phone_number"])
            r["completed_at"] = fax["completed_at"]
            if len(digits) < 7:
                r["status"], r["error_type"], r["error_message"] = "failure", "invalidNumber", "Invalid phone number"
            else:
                r["status"] = "success"
        fax["status"] = "success" if all(r["status"] == "success" for r in fax["recipients"]) else "failure"
        record_fax_result(fax)
        STATE.save()


def fax_json(fax):
    return {k: v for k, v in fax.items() if k != "completed_ms"}


def send_fax(fields, files):
    numbers = fields.get("to[]", []) + fields.get("to", [])
    pdfs = files.get("file[]", []) + files.get("file", [])
    if not numbers:
        raise ApiError(422, "You must provide at least one phone number")
    if not pdfs:
        raise ApiError(422, "You must provide a file or content_url")
    for _, data in pdfs:
        if not data.startswith(b"%PDF"):
            raise ApiError(422, "There was a problem in converting and merging files to the output file format")
    if ARGS.rate_limit > 0:
        t = time.time()
        STATE.sends = [s for s in STATE.sends if t - s < 60]
        if len(STATE.sends) >= ARGS.rate_limit:
            raise ApiError(429, "Rate limit exceeded: too many faxes sent in the last minute")
        STATE.sends.append(t)
    tags = {k[4:-1]: v[0] for k, v in fields.items() if k.startswith("tag[")}
    caller = (fields.get("caller_id") or [""])[0]
    fax = new_fax("sent", pdfs[0][1], numbers, caller, tags)
    timer = threading.Timer(ARGS.complete_after, complete_fax, args=(fax["id"],))
    timer.daemon = True
    timer.start()
    return {"success": True, "message": "Fax queued for sending", "data": {"id": fax["id"]}}


def receive_fax(number, sender, pdf):
    if not pdf.startswith(b"%PDF"):
        raise ApiError(422, "An incoming fax must be a PDF")
    fax = new_fax("received", pdf, [number], sender or "+15555550100", {})
    t = time.time()
    fax["completed_at"] = now_iso(t)
    fax["completed_ms"] = int(t * 1000)
    fax["recipients"][0].update(status="success", completed_at=fax["completed_at"])
    record_incoming(fax, number)
    return fax


def watch_incoming():
    """Faxes dropped in as files: <data>/incoming/<number>/<name>.pdf (taken in once, then moved)."""
    while True:
        time.sleep(1)
        root = os.path.join(STATE.folder, "incoming")
        for number in sorted(os.listdir(root)):
            folder = os.path.join(root, number)
            if not os.path.isdir(folder):
                continue
            for name in sorted(os.listdir(folder)):
                path = os.path.join(folder, name)
                if not name.lower().endswith(".pdf") or not os.path.isfile(path):
                    continue
                with open(path, "rb") as f:
                    data = f.read()
                with LOCK:
                    try:
                        receive_fax(number, None, data)
                    except ApiError as e:
                        print("incoming %s: %s" % (path, e))
                    STATE.save()
                os.replace(path, path + ".taken")


def provision_number(fields):
    cc = (fields.get("country_code") or [""])[0]
    area = (fields.get("area_code") or [""])[0]
    entry = [a for a in AREA_CODES if a[0] == cc and a[1] == area]
    if not entry:
        raise ApiError(422, "No numbers are available in area code %s" % area)
    for line in range(100, 10000):
        number = "+%s%s555%04d" % (cc, area, line)
        if number not in STATE.numbers:
            break
    _, _, city, state, country, _ = entry[0]
    STATE.numbers[number] = {"phone_number": number, "city": city, "state": state, "country": country,
                             "callback_url": (fields.get("callback_url") or [None])[0],
                             "provisioned_at": now_iso()}
    return STATE.numbers[number]


def area_codes(query):
    cc = query.get("country_code", [None])[0]
    toll = query.get("toll_free", [None])[0]
    rows = [{"country_code": a[0], "area_code": a[1], "city": a[2], "state": a[3], "country": a[4],
             "toll_free": a[5]} for a in AREA_CODES
            if (cc is None or a[0] == cc) and (toll is None or str(a[5]).lower() == toll.lower())]
    per_page = int(query.get("per_page", ["25"])[0])
    number = int(query.get("page", ["1"])[0])
    chosen = rows[(number - 1) * per_page: number * per_page]
    return {"success": True, "message": "Retrieved area codes", "data": chosen,
            "paging": {"total": len(rows), "per_page": per_page, "page": number}}


def parse_multipart(body, content_type):
    fields, files = {}, {}
    boundary = re.search(r'boundary="?([^";]+)"?', content_type).group(1).encode()
    for part in body.split(b"--" + boundary)[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.partition(b"\r\n\r\n")
        data = data[:-2] if data.endswith(b"\r\n") else data
        disposition = re.search(rb'name="([^"]*)"(?:; filename="([^"]*)")?', head)
        name = disposition.group(1).decode()
        if disposition.group(2) is not None:
            files.setdefault(name, []).append((disposition.group(2).decode(), data))
        else:
            fields.setdefault(name, []).append(data.decode("utf-8"))
    return fields, files


# ---------------------------------------------------------------- cloud drives (files)

# Google Drive v3, Dropbox v2, OneDrive and Box over real files: <data>/cloud/<service>/. An item's
# id is its path under that folder, encoded ("root" / "0" for the top). Drive keeps the mime types
# given on upload in <data>/cloud/drive-meta.json. Any bearer token is accepted (sign-in is local).
FOLDER_MIME = "application/vnd.google-apps.folder"
UPLOADS = {}   # Drive resumable upload id -> metadata


def cloud_base(service):
    base = os.path.join(STATE.folder, "cloud", service)
    os.makedirs(base, exist_ok=True)
    return base


def encode_id(rel):
    rel = rel.strip("/")
    return "root" if rel == "" else "i" + base64.urlsafe_b64encode(rel.encode()).decode().rstrip("=")


def decode_id(item_id):
    if item_id in ("root", "0", ""):
        return ""
    if not item_id.startswith("i"):
        raise ApiError(404, "File not found: " + item_id)
    try:
        raw = item_id[1:]
        return base64.urlsafe_b64decode(raw + "=" * (-len(raw) % 4)).decode()
    except (binascii.Error, UnicodeDecodeError):
        raise ApiError(404, "File not found: " + item_id)


def cloud_path(service, rel, must_exist=True):
    base = cloud_base(service)
    full = os.path.normpath(os.path.join(base, rel.strip("/")))
    if full != base and not full.startswith(base + os.sep):
        raise ApiError(400, "Bad path")
    if must_exist and not os.path.exists(full):
        raise ApiError(404, "File not found: " + rel)
    return full


def children_of(service, rel):
    full = cloud_path(service, rel)
    if not os.path.isdir(full):
        raise ApiError(404, "Not a folder: " + rel)
    return sorted((rel + "/" + n).strip("/") for n in os.listdir(full))


def mtime_iso(full):
    return now_iso(os.path.getmtime(full))


def drive_meta():
    return STATE._load(os.path.join("cloud", "drive-meta.json"), {})


def drive_file_json(rel):
    full = cloud_path("drive", rel)
    parent = os.path.dirname(rel)
    if os.path.isdir(full):
        mime = FOLDER_MIME
    else:
        mime = drive_meta().get(rel) or mimetypes.guess_type(full)[0] or "application/octet-stream"
    result = {"kind": "drive#file", "id": encode_id(rel), "name": os.path.basename(rel) or "My Drive",
              "mimeType": mime, "parents": [encode_id(parent)], "trashed": False,
              "modifiedTime": mtime_iso(full)}
    if not os.path.isdir(full):
        result["size"] = str(os.path.getsize(full))
    return result


def drive_query(q):
    """The parts of a Drive query the app uses: trashed=false, '<id>' in parents, name = '..',
    mimeType = '..' (joined by and)."""
    parent = re.search(r"'([^']*)'\s+in\s+parents", q or "")
    name = re.search(r"name\s*=\s*'([^']*)'", q or "")
    mime = re.search(r"mimeType\s*=\s*'([^']*)'", q or "")
    if parent:
        rels = children_of("drive", decode_id(parent.group(1)))
    else:
        base = cloud_base("drive")
        rels = []
        for folder, dirs, files in os.walk(base):
            for n in sorted(dirs + files):
                rels.append(os.path.relpath(os.path.join(folder, n), base))
        rels.sort()
    items = [drive_file_json(r) for r in rels]
    if name:
        items = [i for i in items if i["name"] == name.group(1)]
    if mime:
        items = [i for i in items if i["mimeType"] == mime.group(1)]
    return items


def paged(items, offset, size):
    offset = int(offset or 0)
    chunk = items[offset:offset + size]
    more = offset + size < len(items)
    return chunk, (str(offset + size) if more else None)


def drive_create(meta, content):
    name = meta.get("name") or "Untitled"
    if "/" in name or name in (".", ".."):
        raise ApiError(400, "Bad name")
    parents = meta.get("parents") or ["root"]
    rel = (decode_id(parents[0]) + "/" + name).strip("/")
    full = cloud_path("drive", rel, must_exist=False)
    if not os.path.isdir(os.path.dirname(full)):
        raise ApiError(404, "File not found: " + parents[0])
    if meta.get("mimeType") == FOLDER_MIME:
        os.makedirs(full, exist_ok=True)
    else:
        with open(full, "wb") as f:
            f.write(content or b"")
        if meta.get("mimeType"):
            m = drive_meta()
            m[rel] = meta["mimeType"]
            STATE._save(os.path.join("cloud", "drive-meta.json"), m)
    return drive_file_json(rel)


def delete_tree(full):
    if os.path.isdir(full):
        for n in os.listdir(full):
            delete_tree(os.path.join(full, n))
        os.rmdir(full)
    else:
        os.remove(full)


def dropbox_rel(path):
    return (path or "").strip("/")


def dropbox_entry(rel):
    full = cloud_path("dropbox", rel)
    # The Dropbox client reads an entry's kind only from a ".tag" that comes first in the object.
    entry = {".tag": "folder" if os.path.isdir(full) else "file", "name": os.path.basename(rel),
             "id": "id:" + encode_id(rel), "path_lower": "/" + rel.lower(), "path_display": "/" + rel}
    if not os.path.isdir(full):
        stamp = datetime.fromtimestamp(os.path.getmtime(full), timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")
        entry.update({"client_modified": stamp, "server_modified": stamp,
                      "rev": "%09x" % (int(os.path.getmtime(full)) & 0xfffffffff), "size": os.path.getsize(full)})
    return entry


def dropbox_find(path):
    """A Dropbox path is case-insensitive: find the stored name."""
    rel = ""
    for part in [p for p in dropbox_rel(path).split("/") if p]:
        names = os.listdir(cloud_path("dropbox", rel)) if os.path.isdir(cloud_path("dropbox", rel)) else []
        match = [n for n in names if n.lower() == part.lower()]
        if not match:
            raise DropboxError("path/not_found/", {".tag": "path", "path": {".tag": "not_found"}})
        rel = (rel + "/" + match[0]).strip("/")
    return rel


class DropboxError(Exception):
    def __init__(self, summary, error):
        Exception.__init__(self, summary)
        self.summary, self.error = summary, error


def dropbox_list(rel, offset):
    try:
        rels = children_of("dropbox", rel)
    except ApiError:
        raise DropboxError("path/not_folder/", {".tag": "path", "path": {".tag": "not_folder"}})
    chunk, nxt = paged(rels, offset, ARGS.page_size)
    cursor = base64.urlsafe_b64encode(json.dumps([rel, nxt or len(rels)]).encode()).decode()
    return {"entries": [dropbox_entry(r) for r in chunk], "cursor": cursor, "has_more": nxt is not None}


def onedrive_item(rel, with_children=True):
    full = cloud_path("onedrive", rel)
    item = {"id": encode_id(rel), "name": os.path.basename(rel) or "root",
            "lastModifiedDateTime": mtime_iso(full),
            "parentReference": {"id": encode_id(os.path.dirname(rel))}}
    if os.path.isdir(full):
        rels = children_of("onedrive", rel)
        item["folder"] = {"childCount": len(rels)}
        if with_children:
            item["children"] = [onedrive_item(r, False) for r in rels]
    else:
        item["size"] = os.path.getsize(full)
        item["file"] = {"mimeType": mimetypes.guess_type(full)[0] or "application/octet-stream"}
    return item


def box_item(rel):
    full = cloud_path("box", rel)
    item = {"type": "folder" if os.path.isdir(full) else "file",
            "id": "0" if rel == "" else encode_id(rel), "name": os.path.basename(rel) or "All Files"}
    if not os.path.isdir(full):
        item["size"] = os.path.getsize(full)
    return item


def box_folder(rel, offset, limit):
    item = box_item(rel)
    rels = children_of("box", rel)
    chunk, _ = paged(rels, offset, limit)
    item["item_collection"] = {"total_count": len(rels), "offset": int(offset or 0), "limit": limit,
                               "entries": [box_item(r) for r in chunk]}
    return item


# ---------------------------------------------------------------- Cognito and STS

def cognito(op, body):
    logins = body.get("Logins") or {}
    if op == "GetId":
        token = sorted(logins.values())[0] if logins else None
        if token and token in STATE.identities:
            return {"IdentityId": STATE.identities[token]}
        identity = "us-east-1:" + str(uuid.uuid4())
        STATE.identities[token or "unauth:" + identity] = identity
        return {"IdentityId": identity}
    identity = body.get("IdentityId")
    if identity not in STATE.identities.values():
        raise DdbError("ResourceNotFoundException", "Identity '%s' not found." % identity)
    if op == "GetOpenIdToken":
        token = base64.urlsafe_b64encode(os.urandom(24)).decode()
        STATE.open_id_tokens[token] = identity
        return {"IdentityId": identity, "Token": token}
    if op == "GetCredentialsForIdentity":
        creds = credentials()
        return {"IdentityId": identity, "Credentials": {
            "AccessKeyId": creds[0], "SecretKey": creds[1], "SessionToken": creds[2], "Expiration": time.time() + 3600}}
    raise DdbError("UnknownOperationException", "Unknown operation " + op)


def credentials():
    return ("ASIA" + binascii.hexlify(os.urandom(8)).decode().upper(),
            base64.b64encode(os.urandom(30)).decode(), base64.b64encode(os.urandom(60)).decode())


def sts(form):
    if form.get("Action", [""])[0] != "AssumeRoleWithWebIdentity":
        return 400, sts_error("InvalidAction", "Unknown action")
    token = form.get("WebIdentityToken", [""])[0]
    identity = STATE.open_id_tokens.get(token)
    if identity is None:
        return 400, sts_error("InvalidIdentityToken", "The web identity token is not valid")
    key, secret, session = credentials()
    expiration = datetime.fromtimestamp(time.time() + 3600, timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.000Z")
    role = form.get("RoleArn", [""])[0]
    return 200, ("<AssumeRoleWithWebIdentityResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\">"
                 "<AssumeRoleWithWebIdentityResult><SubjectFromWebIdentityToken>%s</SubjectFromWebIdentityToken>"
                 "<Audience>local</Audience><AssumedRoleUser><Arn>%s/%s</Arn><AssumedRoleId>local:%s</AssumedRoleId>"
                 "</AssumedRoleUser><Credentials><SessionToken>%s</SessionToken><SecretAccessKey>%s</SecretAccessKey>"
                 "<Expiration>%s</Expiration><AccessKeyId>%s</AccessKeyId></Credentials><Provider>local</Provider>"
                 "</AssumeRoleWithWebIdentityResult><ResponseMetadata><RequestId>%s</RequestId></ResponseMetadata>"
                 "</AssumeRoleWithWebIdentityResponse>"
                 % (identity, role, identity, identity, session, secret, expiration, key, uuid.uuid4()))


def sts_error(code, message):
    return ("<ErrorResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><Error><Type>Sender</Type>"
            "<Code>%s</Code><Message>%s</Message></Error><RequestId>%s</RequestId></ErrorResponse>"
            % (code, message, uuid.uuid4()))


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if ARGS.verbose:
            BaseHTTPRequestHandler.log_message(self, fmt, *args)

    def reply(self, code, body, content_type="application/json"):
        data = body if isinstance(body, bytes) else (body if isinstance(body, str) else json.dumps(body)).encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("x-amz-crc32", str(zlib.crc32(data) & 0xffffffff))
        self.send_header("x-amzn-RequestId", str(uuid.uuid4()))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    self.rfile.readline()
                    break
                data += self.rfile.read(size)
                self.rfile.readline()
        else:
            length = int(self.headers.get("Content-Length") or 0)
            data = self.rfile.read(length) if length else b""
        if self.headers.get("Content-Encoding", "").lower() == "gzip" and data:
            data = zlib.decompress(data, 16 + zlib.MAX_WBITS)
        return data

    def reply_with(self, code, data, content_type, headers):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        for k, v in headers.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def reply_file(self, full, headers=None):
        """A file's bytes; a Range header (bytes=a-b) gets 206 with Content-Range."""
        with open(full, "rb") as f:
            data = f.read()
        headers = dict(headers or {})
        m = re.match(r"bytes=(\d+)-(\d*)", self.headers.get("Range", ""))
        if m and data:
            start = int(m.group(1))
            end = min(int(m.group(2)) if m.group(2) else len(data) - 1, len(data) - 1)
            headers["Content-Range"] = "bytes %d-%d/%d" % (start, end, len(data))
            return self.reply_with(206, data[start:end + 1], "application/octet-stream", headers)
        return self.reply_with(200, data, "application/octet-stream", headers)

    def do_PUT(self):
        self.handle_any("PUT")

    def do_PATCH(self):
        self.handle_any("PATCH")

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def do_DELETE(self):
        self.handle_any("DELETE")

    def handle_any(self, method):
        url = urllib.parse.urlsplit(self.path)
        query = urllib.parse.parse_qs(url.query, keep_blank_values=True)
        body = self.body()
        target = self.headers.get("X-Amz-Target", "")
        try:
            with LOCK:
                if target.startswith("DynamoDB_20120810."):
                    result = ddb(target.split(".", 1)[1], json.loads(body or b"{}"))
                    STATE.save()
                    return self.reply(200, result, "application/x-amz-json-1.0")
                if target.startswith("AWSCognitoIdentityService."):
                    result = cognito(target.split(".", 1)[1], json.loads(body or b"{}"))
                    STATE.save()
                    return self.reply(200, result, "application/x-amz-json-1.1")
                if url.path.rstrip("/") == "/sts":
                    code, xml = sts(urllib.parse.parse_qs(body.decode(), keep_blank_values=True))
                    return self.reply(code, xml, "text/xml")
                if url.path == "/subscription/check":
                    # Nothing is ever bought through the billing stand-in: any subscription asked
                    # about ended a day ago and does not renew.
                    return self.reply(200, {"packageName": query.get("packageName", [""])[0],
                                            "subscriptionId": query.get("subscriptionId", [""])[0],
                                            "expirytime": int(time.time() * 1000) - 86400000,
                                            "autoRenewing": False, "paymentState": 0})
                if url.path == "/standin/incoming" and method == "POST":
                    number = query.get("number", [""])[0]
                    fax = receive_fax(number, query.get("from", [None])[0], body)
                    STATE.save()
                    return self.reply(200, {"success": True, "message": "Fax received", "data": fax_json(fax)})
                if url.path.startswith("/v2/"):
                    return self.provider(method, url.path[len("/v2/"):].rstrip("/"), query, body)
                if url.path.startswith(("/drive/v3/", "/upload/drive/v3/")):
                    return self.drive(method, url.path, query, body)
                if url.path.startswith("/2/files/"):
                    return self.dropbox(url.path[len("/2/files/"):], query, body)
                if url.path.startswith("/v1.0/drive/"):
                    return self.onedrive(method, url.path[len("/v1.0/drive/"):].strip("/").split("/"))
                if url.path.startswith("/2.0/"):
                    return self.box(url.path[len("/2.0/"):].strip("/").split("/"), query)
                return self.reply(404, {"success": False, "message": "Not found: " + url.path})
        except DdbError as e:
            return self.reply(400, {"__type": "com.amazonaws.dynamodb.v20120810#" + e.kind, "message": str(e)},
                              "application/x-amz-json-1.0")
        except ApiError as e:
            return self.reply(e.code, {"success": False, "message": str(e)})

    def provider(self, method, path, query, body):
        if not path.startswith("public/"):
            auth = self.headers.get("Authorization", "")
            given = base64.b64decode(auth[6:]).decode() if auth.startswith("Basic ") else None
            if given != "%s:%s" % (ARGS.fax_key, ARGS.fax_secret):
                raise ApiError(401, "The api credentials you provided are invalid.")
        parts = path.split("/")
        if path == "faxes" and method == "POST":
            fields, files = parse_multipart(body, self.headers.get("Content-Type", ""))
            result = send_fax(fields, files)
            STATE.save()
            return self.reply(200, result)
        if parts[0] == "faxes" and len(parts) >= 2 and method == "GET":
            fax = STATE.faxes.get(parts[1])
            if fax is None:
                raise ApiError(404, "Fax not found")
            if len(parts) == 2:
                return self.reply(200, {"success": True, "message": "Retrieved fax successfully", "data": fax_json(fax)})
            path = os.path.join(STATE.folder, "files", "%s.pdf" % fax["id"])
            if query.get("thumbnail"):
                return self.reply(200, thumbnail(path), "image/jpeg")
            with open(path, "rb") as f:
                return self.reply(200, f.read(), "application/pdf")
        if path == "phone_numbers" and method == "POST":
            fields = urllib.parse.parse_qs(body.decode(), keep_blank_values=True)
            result = provision_number(fields)
            STATE.save()
            return self.reply(200, {"success": True, "message": "Number provisioned successfully!", "data": result})
        if parts[0] == "phone_numbers" and len(parts) == 3 and parts[1] == "rules" and method == "DELETE":
            table = find_table("AndroidRule")
            key = key_string({"S": parts[2]})
            if table is None or key not in STATE.ddb[table]:
                raise ApiError(404, "Rule not found")
            del STATE.ddb[table][key]
            STATE.save()
            return self.reply(200, {"success": True, "message": "Rule deleted"})
        if parts[0] == "phone_numbers" and len(parts) == 2:
            number = urllib.parse.unquote(parts[1])
            if number not in STATE.numbers:
                raise ApiError(404, "Phone number not found")
            if method == "GET":
                return self.reply(200, {"success": True, "message": "Retrieved number", "data": STATE.numbers[number]})
            if method == "DELETE":
                del STATE.numbers[number]
                STATE.save()
                return self.reply(200, {"success": True, "message": "Number released"})
        if path == "public/area_codes" and method == "GET":
            return self.reply(200, area_codes(query))
        raise ApiError(404, "Not found: /v2/" + path)


    def bearer(self):
        # The scheme's name is case-insensitive (the OneDrive client sends "bearer").
        if not self.headers.get("Authorization", "").lower().startswith("bearer ") or \
                len(self.headers["Authorization"]) <= len("Bearer "):
            raise ApiError(401, "Not signed in")

    def drive(self, method, path, query, body):
        self.bearer()
        q = lambda k: query.get(k, [None])[0]
        upload = path.startswith("/upload/")
        parts = path.split("/drive/v3/files", 1)[1].strip("/")
        if upload and method == "POST" and q("uploadType") == "resumable":
            upload_id = uuid.uuid4().hex
            UPLOADS[upload_id] = json.loads(body or b"{}")
            location = "http://%s/upload/drive/v3/files?uploadType=resumable&upload_id=%s" % (
                self.headers.get("Host"), upload_id)
            return self.reply_with(200, b"", "application/json", {"Location": location})
        if upload and method == "PUT" and q("upload_id") in UPLOADS:
            meta = UPLOADS.pop(q("upload_id"))
            result = drive_create(meta, body)
            return self.reply(200, result)
        if upload and method == "POST":
            # multipart/related: the metadata JSON, then the content
            boundary = re.search(r'boundary="?([^";]+)"?', self.headers.get("Content-Type", "")).group(1).encode()
            pieces = [p.partition(b"\r\n\r\n")[2] for p in body.split(b"--" + boundary)[1:-1]]
            pieces = [p[:-2] if p.endswith(b"\r\n") else p for p in pieces]
            return self.reply(200, drive_create(json.loads(pieces[0]), pieces[1] if len(pieces) > 1 else b""))
        if parts == "" and method == "GET":
            size = int(q("pageSize") or ARGS.page_size)
            files, token = paged(drive_query(q("q")), q("pageToken"), size)
            result = {"kind": "drive#fileList", "files": files}
            if token:
                result["nextPageToken"] = token
            return self.reply(200, result)
        if parts == "" and method == "POST":
            return self.reply(200, drive_create(json.loads(body or b"{}"), None))
        rel = decode_id(parts)
        full = cloud_path("drive", rel)
        if method == "GET" and q("alt") == "media":
            return self.reply_file(full)
        if method == "GET":
            return self.reply(200, drive_file_json(rel))
        if method == "DELETE":
            if rel == "":
                raise ApiError(400, "The root folder cannot be deleted")
            delete_tree(full)
            meta = drive_meta()
            for k in [k for k in meta if k == rel or k.startswith(rel + "/")]:
                del meta[k]
            STATE._save(os.path.join("cloud", "drive-meta.json"), meta)
            return self.reply_with(204, b"", "application/json", {})
        raise ApiError(404, "Not found: " + path)

    def dropbox(self, op, query, body):
        self.bearer()
        try:
            if op == "list_folder":
                args = json.loads(body or b"{}")
                return self.reply(200, dropbox_list(dropbox_find(args.get("path", "")), 0))
            if op == "list_folder/continue":
                cursor = json.loads(body or b"{}").get("cursor", "")
                try:
                    rel, offset = json.loads(base64.urlsafe_b64decode(cursor.encode()))
                except (ValueError, binascii.Error):
                    raise DropboxError("reset/", {".tag": "reset"})
                return self.reply(200, dropbox_list(rel, offset))
            if op == "download":
                arg = self.headers.get("Dropbox-API-Arg") or query.get("arg", ["{}"])[0]
                rel = dropbox_find(json.loads(arg).get("path", ""))
                full = cloud_path("dropbox", rel)
                if os.path.isdir(full):
                    raise DropboxError("path/not_file/", {".tag": "path", "path": {".tag": "not_file"}})
                return self.reply_file(full, {"Dropbox-API-Result": json.dumps(dropbox_entry(rel))})
        except DropboxError as e:
            return self.reply(409, {"error_summary": e.summary, "error": e.error})
        raise ApiError(404, "Not found: /2/files/" + op)

    def onedrive(self, method, parts):
        self.bearer()
        if method == "GET" and len(parts) >= 2 and parts[0] == "items":
            rel = decode_id(parts[1])
            if len(parts) == 2:
                return self.reply(200, onedrive_item(rel))
            if len(parts) == 3 and parts[2] == "children":
                return self.reply(200, {"value": onedrive_item(rel)["children"]})
            if len(parts) == 3 and parts[2] == "content":
                return self.reply_file(cloud_path("onedrive", rel))
        return self.reply(404, {"error": {"code": "itemNotFound", "message": "Item not found"}})

    def box(self, parts, query):
        self.bearer()
        q = lambda k: query.get(k, [None])[0]
        if len(parts) == 2 and parts[0] == "folders":
            rel = decode_id(parts[1])
            if not os.path.isdir(cloud_path("box", rel)):
                raise ApiError(404, "Not a folder")
            return self.reply(200, box_folder(rel, q("offset"), int(q("limit") or ARGS.page_size)))
        if len(parts) >= 2 and parts[0] == "files":
            rel = decode_id(parts[1])
            full = cloud_path("box", rel)
            if len(parts) == 3 and parts[2] == "content":
                return self.reply_file(full)
            return self.reply(200, box_item(rel))
        raise ApiError(404, "Not found")


def thumbnail(path):
    """The fax's first page as a small JPEG (129 px on its long side), drawn by poppler's pdftoppm."""
    return subprocess.run(["pdftoppm", "-jpeg", "-singlefile", "-scale-to", "129", path],
                          check=True, capture_output=True).stdout


def main():
    global ARGS, STATE
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", required=True, help="folder for ddb.json, fax.json, files/, incoming/")
    parser.add_argument("--fax-key", default="", help="the provider API key clients must send")
    parser.add_argument("--fax-secret", default="", help="the provider API secret clients must send")
    parser.add_argument("--complete-after", type=float, default=2.0, help="seconds until a sent fax completes")
    parser.add_argument("--rate-limit", type=int, default=0, help="sends allowed per minute (0: no limit)")
    parser.add_argument("--page-size", type=int, default=100, help="items per page of the cloud file listings")
    parser.add_argument("--verbose", action="store_true")
    ARGS = parser.parse_args()
    STATE = State(os.path.abspath(ARGS.data))
    # Sends still in progress when the server last stopped complete now.
    for fax_id, fax in list(STATE.faxes.items()):
        if fax["status"] == "inprogress":
            threading.Timer(ARGS.complete_after, complete_fax, args=(fax_id,)).start()
    threading.Thread(target=watch_incoming, daemon=True).start()
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    server.daemon_threads = True
    print("stand-in server on http://127.0.0.1:%d (data %s)" % (server.server_address[1], STATE.folder), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()

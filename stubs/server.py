#!/usr/bin/env python3
"""Stand-in for the content server the app's DalneNoApi talks to.

Serves the API under /api/v1/ (Bearer token required), the media files under /media/, and two
test-only routes outside the API: GET /__events (stored analytics events) and POST /__reset.
Every answer is computed from the request and stubs/catalog.json. Standard library only.

    python3 stubs/server.py --port 8765 [--https-port 8766] [--catalog stubs/catalog.json]
"""
import argparse, atexit, hashlib, json, math, mimetypes, os, re, shutil, ssl, subprocess, sys, tempfile, threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA_DIR = os.path.join(HERE, "media")
PREFIX = "/api/v1/"
TYPES = {".mp4": "video/mp4", ".vtt": "text/vtt; charset=utf-8", ".png": "image/png",
         ".apk": "application/vnd.android.package-archive", ".txt": "text/plain; charset=utf-8"}
CONFIG = {"catalog": os.path.join(HERE, "catalog.json"), "https_port": None}
EVENTS, SEEN_IDS, LOCK = [], set(), threading.Lock()
_catalog_cache = {"mtime": None, "data": None}


class ApiError(Exception):
    def __init__(self, status, code, message):
        super().__init__(message)
        self.status, self.code, self.message = status, code, message


def catalog():
    """The data file, re-read whenever it changes on disk."""
    mtime = os.path.getmtime(CONFIG["catalog"])
    if _catalog_cache["mtime"] != mtime:
        with open(CONFIG["catalog"], encoding="utf-8") as f:
            _catalog_cache.update(mtime=mtime, data=json.load(f))
    return _catalog_cache["data"]


def int_param(query, name, default=None, minimum=None):
    raw = query.get(name, [None])[0]
    if raw is None or raw == "":
        if default is None:
            raise ApiError(400, "missing_parameter", f"'{name}' is required")
        return default
    try:
        value = int(raw)
    except ValueError:
        raise ApiError(400, "invalid_parameter", f"'{name}' must be an integer")
    if minimum is not None and value < minimum:
        raise ApiError(400, "invalid_parameter", f"'{name}' must be at least {minimum}")
    return value


def paged(items, query):
    """One page of items plus the meta block {page, per_page, total, last_page}."""
    settings = catalog()["settings"]
    page = int_param(query, "page", 1, 1)
    per_page = min(int_param(query, "per_page", settings["default_per_page"], 1), settings["max_per_page"])
    total = len(items)
    meta = {"page": page, "per_page": per_page, "total": total, "last_page": max(1, math.ceil(total / per_page))}
    return items[(page - 1) * per_page: page * per_page], meta


class Answer:
    """Builds the JSON answers; `origin` is scheme://host[:port] taken from the request."""

    def __init__(self, origin):
        self.origin = origin

    def absolute(self, url):
        if not url or re.match(r"^[a-z]+://", url):
            return url
        return f"{self.origin}/{url.lstrip('/')}"

    def episode(self, ep):
        if ep is None:
            return None
        out = dict(ep, video_url=self.absolute(ep.get("video_url", "")))
        out["video_urls"] = {k: self.absolute(v) for k, v in (ep.get("video_urls") or {}).items()}
        out["subtitles"] = [dict(s, url=self.absolute(s.get("url", ""))) for s in ep.get("subtitles") or []]
        return out

    def drama(self, d, detail=False):
        """List answers carry first_episode only; the detail answer carries every episode."""
        episodes = d.get("episodes") or []
        first = d.get("first_episode") or (episodes[0] if episodes else None)
        out = dict(d, cover_url=self.absolute(d.get("cover_url")), first_episode=self.episode(first))
        out["episodes"] = [self.episode(e) for e in episodes] if detail else []
        return out

    def dramas(self, items):
        return [self.drama(d) for d in items]


def find_drama(drama_id):
    for d in catalog()["dramas"]:
        if d["id"] == drama_id:
            return d
    raise ApiError(404, "not_found", f"drama {drama_id} does not exist")


def categories():
    """Every catalogue category with the number of its dramas that have an episode to watch."""
    dramas = catalog()["dramas"]
    return [{"id": c["id"], "name": c["name"], "available_drama_count": sum(
        1 for d in dramas if (d.get("type") or {}).get("id") == c["id"] and d["available_episode_count"] > 0)}
        for c in catalog()["categories"]]


def rankings(answer):
    """Boards computed from the dramas: trending by views, rising by likes, completed = all episodes out.
    Dramas whose measure is 0 follow the ranked ones with rank null (the board is then "supplemental")."""
    conf = catalog()["settings"]["rankings"]
    watchable = [d for d in catalog()["dramas"] if d["available_episode_count"] > 0]
    specs = {"trending": ("view_count", watchable), "rising": ("like_count", watchable),
             "completed": ("view_count", [d for d in watchable if d["available_episode_count"] == d["total_episodes"]])}
    boards, ids = {}, []
    for name, (measure, pool) in specs.items():
        ordered = sorted(pool, key=lambda d: (-d[measure], d["id"]))[: conf["limit"]]
        ranked = [d for d in ordered if d[measure] > 0]
        items = [{"rank": i + 1 if d[measure] > 0 else None, "drama": answer.drama(d)} for i, d in enumerate(ordered)]
        boards[name] = {"type": name, "mode": "ranked" if ranked else "supplemental",
                        "ranked_count": len(ranked), "items": items}
        ids.append(name + ":" + ",".join(str(d["id"]) for d in ordered))
    snapshot = hashlib.sha1("|".join(ids).encode()).hexdigest()[:12]
    return {"boards": boards, "generated_at": datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ"),
            "stale": bool(conf.get("stale")), "snapshot_id": "rk-" + snapshot,
            "strategy_version": conf["strategy_version"]}


def home(answer):
    data = catalog()
    by_id = {d["id"]: d for d in data["dramas"]}
    shelves = [{k: s[k] for k in ("id", "title", "title_zh", "subtitle", "subtitle_zh", "snapshot_id")}
               | {"items": answer.dramas(by_id[i] for i in s["items"] if i in by_id)} for s in data["shelves"]]
    return {"featured_dramas": answer.dramas(by_id[i] for i in data["featured"] if i in by_id),
            "hot_categories": categories(), "rankings": rankings(answer), "recommendation_shelves": shelves}


def search(keyword):
    """Case-insensitive match on title (best), tags, then description; ties go to the most viewed."""
    needle = keyword.strip().lower()[:100]
    if not needle:
        return []
    scored = []
    for d in catalog()["dramas"]:
        score = (3 if needle in d["title"].lower() else 0) + (2 if any(needle in t.lower() for t in d["tags"]) else 0) \
            + (1 if needle in (d.get("description") or "").lower() else 0)
        if score:
            scored.append((-score, -d["view_count"], d["id"], d))
    return [entry[-1] for entry in sorted(scored, key=lambda e: e[:3])]


def upgrade(query, host):
    """The upgrade answer for the caller's version, flat by default, nested with shape=nested
    (or settings.upgrade_shape = "nested" in the catalogue)."""
    record, settings = catalog()["upgrade"], catalog()["settings"]
    platform = query.get("platform", [record["platform"]])[0]
    if platform != record["platform"]:
        raise ApiError(404, "not_found", f"no release for platform '{platform}'")
    current = int_param(query, "current_version_code", minimum=0)
    available = record["latest_version_code"] > current
    forced = available and (record["is_force"] or current < record.get("min_supported_version_code", 0))
    # The app follows https links only: use the TLS listener when it runs, else https on the same Host.
    hostname = re.sub(r":\d+$", "", host)
    https = f"https://{hostname}:{CONFIG['https_port']}" if CONFIG["https_port"] else f"https://{host}"
    download, release = f"{https}/{record['download_path']}", f"{https}/{record['release_path']}"
    base = {"platform": platform, "current_version_code": current,
            "current_version": query.get("current_version", [""])[0], "update_available": available}
    if query.get("shape", [settings.get("upgrade_shape", "flat")])[0] == "nested":
        return base | {"release_url": release, "url": release, "latest_version": {
            "version_name": record["latest_version"], "version_code": record["latest_version_code"],
            "download_url": download, "release_notes": record["notes"], "is_force": record["is_force"],
            "min_supported_version_code": record.get("min_supported_version_code", 0)}}
    return base | {"is_force": forced, "force_update": forced, "latest_version": record["latest_version"],
                   "latest_version_code": record["latest_version_code"], "download_url": download,
                   "release_url": release, "url": release, "notes": record["notes"]}


def accept_events(body):
    """A single AnalyticsEvent or {"events": [...]}; all-or-nothing validation, duplicates by event_id."""
    try:
        payload = json.loads(body.decode("utf-8"))
    except (UnicodeDecodeError, ValueError):
        raise ApiError(400, "invalid_json", "the body is not valid JSON")
    events = payload.get("events") if isinstance(payload, dict) and "events" in payload else [payload]
    if not isinstance(events, list) or not events:
        raise ApiError(422, "validation_failed", "'events' must be a non-empty list")
    for n, event in enumerate(events):
        missing = [k for k in ("event_id", "event_name")
                   if not isinstance(event, dict) or not isinstance(event.get(k), str) or not event[k].strip()]
        if missing:
            raise ApiError(422, "validation_failed", f"event {n}: missing or blank {', '.join(missing)}")
    accepted = duplicates = 0
    with LOCK:
        for event in events:
            if event["event_id"] in SEEN_IDS:
                duplicates += 1
            else:
                SEEN_IDS.add(event["event_id"])
                EVENTS.append(event)
                accepted += 1
    return {"accepted": accepted, "duplicates": duplicates}


class Handler(BaseHTTPRequestHandler):
    server_version = "DalneNoStandIn/1.0"
    protocol_version = "HTTP/1.1"

    def origin(self):
        scheme = "https" if isinstance(self.connection, ssl.SSLSocket) else "http"
        return f"{scheme}://{self.host()}"

    def host(self):
        return self.headers.get("Host") or f"127.0.0.1:{self.server.server_address[1]}"

    def send_json(self, status, payload, extra=None):
        body = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        if length > 1_000_000:
            raise ApiError(413, "too_large", "the body is larger than 1 MB")
        return self.rfile.read(length)

    def do_GET(self):
        self.dispatch("GET")

    def do_HEAD(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def dispatch(self, method):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        try:
            body = self.read_body() if method == "POST" else b""  # read first: keep-alive stays in step
            if url.path.startswith(PREFIX):
                self.api(method, url.path[len(PREFIX):].strip("/"), query, body)
            elif url.path.startswith("/media/") and method == "GET":
                self.media(unquote(url.path[len("/media/"):]))
            elif url.path == "/__events" and method == "GET":
                with LOCK:
                    self.send_json(200, list(EVENTS))
            elif url.path == "/__reset" and method == "POST":
                with LOCK:
                    cleared = len(EVENTS)
                    EVENTS.clear()
                    SEEN_IDS.clear()
                self.send_json(200, {"success": True, "data": {"cleared": cleared}})
            else:
                raise ApiError(404, "not_found", f"no route for {method} {url.path}")
        except (BrokenPipeError, ConnectionResetError):
            self.close_connection = True
        except ApiError as e:
            if e.status == 413:
                self.close_connection = True
            extra = {"WWW-Authenticate": "Bearer"} if e.status == 401 else None
            self.send_json(e.status, {"success": False, "error": {"code": e.code, "message": e.message}}, extra)
        except Exception as e:  # a bug in the stand-in still answers in the envelope
            self.send_json(500, {"success": False, "error": {"code": "server_error", "message": repr(e)}})

    def api(self, method, route, query, body):
        scheme, _, token = self.headers.get("Authorization", "").strip().partition(" ")
        if scheme.lower() != "bearer" or not token.strip():
            raise ApiError(401, "unauthorized", "a non-blank 'Authorization: Bearer <token>' header is required")
        answer = Answer(self.origin())
        if method == "POST":
            if route != "analytics/events":
                raise ApiError(404, "not_found", f"no route for POST {route}")
            return self.send_json(200, {"success": True, "data": accept_events(body)})
        if route == "home":
            return self.send_json(200, {"success": True, "data": home(answer)})
        if route == "rankings":
            return self.send_json(200, {"success": True, "data": rankings(answer)})
        if route == "upgrade":
            return self.send_json(200, {"success": True, "data": upgrade(query, self.host())})
        if route == "categories":
            items, meta = paged(categories(), query)
            return self.send_json(200, {"success": True, "data": items, "meta": meta})
        if route == "dramas":
            pool = catalog()["dramas"]
            if query.get("category_id"):
                category = int_param(query, "category_id")
                pool = [d for d in pool if (d.get("type") or {}).get("id") == category]
            items, meta = paged(pool, query)
            return self.send_json(200, {"success": True, "data": answer.dramas(items), "meta": meta})
        if re.fullmatch(r"dramas/\d+", route):
            return self.send_json(200, {"success": True, "data": answer.drama(find_drama(int(route[7:])), detail=True)})
        if route == "search":
            items, meta = paged(search(query.get("keyword", [""])[0]), query)
            return self.send_json(200, {"success": True, "data": answer.dramas(items), "meta": meta})
        raise ApiError(404, "not_found", f"no route for GET {route}")

    def media(self, name):
        path = os.path.realpath(os.path.join(MEDIA_DIR, name))
        if not path.startswith(MEDIA_DIR + os.sep) or not os.path.isfile(path):
            raise ApiError(404, "not_found", f"no media file '{name}'")
        size = os.path.getsize(path)
        start, end, status = 0, size - 1, 200
        match = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range", "").strip())
        if match and (match[1] or match[2]):
            if match[1]:
                start, end = int(match[1]), min(int(match[2]), size - 1) if match[2] else size - 1
            else:  # suffix range: the last N bytes
                start = max(0, size - int(match[2]))
            if start >= size or start > end:
                self.send_response(416)
                self.send_header("Content-Range", f"bytes */{size}")
                self.send_header("Content-Length", "0")
                return self.end_headers()
            status = 206
        ext = os.path.splitext(path)[1].lower()
        self.send_response(status)
        self.send_header("Content-Type", TYPES.get(ext) or mimetypes.guess_type(path)[0] or "application/octet-stream")
        self.send_header("Accept-Ranges", "bytes")
        self.send_header("Content-Length", str(end - start + 1))
        if status == 206:
            self.send_header("Content-Range", f"bytes {start}-{end}/{size}")
        self.end_headers()
        if self.command != "HEAD":
            with open(path, "rb") as f:
                f.seek(start)
                self.wfile.write(f.read(end - start + 1))


def https_server(port):
    """Same handler over TLS, with a self-signed certificate made by openssl in a temp dir."""
    tmp = tempfile.mkdtemp(prefix="dalneno-stub-tls-")
    atexit.register(shutil.rmtree, tmp, True)
    cert, key = os.path.join(tmp, "cert.pem"), os.path.join(tmp, "key.pem")
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "7", "-keyout", key,
                    "-out", cert, "-subj", "/CN=127.0.0.1", "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost"],
                   check=True, capture_output=True)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    return server


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the content server the app's DalneNoApi talks to")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--https-port", type=int, help="also serve over TLS (self-signed) on this port")
    parser.add_argument("--catalog", default=CONFIG["catalog"], help="data file (default: stubs/catalog.json)")
    args = parser.parse_args()
    CONFIG.update(catalog=os.path.abspath(args.catalog), https_port=args.https_port)
    catalog()  # fail early on a broken data file
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    if args.https_port:
        secure = https_server(args.https_port)
        threading.Thread(target=secure.serve_forever, daemon=True).start()
        print(f"https: https://127.0.0.1:{args.https_port}{PREFIX}", file=sys.stderr)
    print(f"http:  http://127.0.0.1:{args.port}{PREFIX}  (catalog {CONFIG['catalog']})", file=sys.stderr)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()

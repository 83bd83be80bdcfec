#!/usr/bin/env python3
# Stand-in for the LANLETIA app's REST server (restservice.mobileapp.example and
# restservice.benefits.example, HTTPS on 127.0.0.1:4488, /rest_v1/api/...), which can't be had,
# and for Google's maps web services (maps.googleapis.com, plain HTTP on 127.0.0.1:80,
# /maps/api/distancematrix/json and /maps/api/directions/json).
# Mobile sessions are kept in memory by MSISDN; members, employers, claimants and offices come
# from data.json next to this file. The SMS gateway behind authapi/sendvcode is a stand-in too:
# it writes the message it would send to stdout. Python 3 standard library only.
import hashlib, json, math, os, ssl, subprocess, sys, tempfile, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))
STATUS = "status"  # MobileSession's session status field: 1 subscribed, 0 unsubscribed, 3 blocked
REFUSED = {"responsecode": 0}
SPEED = 40 / 3.6  # assumed road speed for durations, m/s
sessions, lock = {}, threading.RLock()


def log(*args):
    print(time.strftime("%H:%M:%S"), *args, flush=True)


# ---- mobile sessions (Gson of com.lanletia.pojos.MobileSession and Security*) ----------------

def new_session(status=1):
    def block(**kw):
        return dict(kw, authattempts=0, authsessionlevel=-1)
    return {"security": {"pin": "", "authattempts": 0, "authsessionlevel": -1, "ispinsetupmode": 1,
        "isauthmode": 0, "isloggedin": 0,
        "member": block(nrc=None, ssn=None, dob=None, isauthenticated=0),
        "employer": block(accountno=None, isauthenticated=0),
        "claimant": block(nrc=None, isauthenticatednrc=0, isauthenticatedssn=0, ispensioner=0,
            znpfaccounts=[], napsaaccounts=[]),
        "gcm": {"registrationid": None, "status": 0}}, STATUS: status}


for seed in DATA["sessions"]:  # sessions already on the server, e.g. a blocked one
    sessions[seed["msisdn"]] = new_session(seed["status"])


def with_session(p):
    return {"responsecode": 1, "mobilesession": sessions[p["msisdn"]]}


def md5(s):
    return hashlib.md5(s.encode("utf-8")).hexdigest()


# ---- helpers on the data ---------------------------------------------------------------------

def find(rows, key, value):
    return next((r for r in rows if r[key] == value), None)


def num(s, default=0):
    try:
        return int(str(s).replace(",", ""))  # the app formats perpage/offset with "%,d"
    except ValueError:
        return default


def page(rows, p):
    """A list cut by perpage and offset, with totalitems; an empty or missing list is refused."""
    if not rows:
        return REFUSED
    offset, perpage = max(num(p.get("offset")), 0), max(num(p.get("perpage"), 10), 1)
    return {"responsecode": 1, "totalitems": len(rows), "items": rows[offset:offset + perpage]}


def same_date(a, b):
    """Dates compare as dates, whichever of the usual forms the phone sends."""
    def parse(s):
        for f in ("%Y-%m-%d", "%d/%m/%Y", "%d-%m-%Y", "%Y/%m/%d"):
            try:
                return time.strptime(s.strip(), f)[:3]
            except ValueError:
                pass
    return parse(a) is not None and parse(a) == parse(b)


def money(x):
    return "%.2f" % x


# ---- authapi, gcmapi, feedbackapi --------------------------------------------------------------

def mobilesession(p):
    return sessions.get(p.get("msisdn"), REFUSED)  # the bare session, no responsecode


def createsession(p):
    if not p.get("msisdn"):
        return REFUSED
    sessions.setdefault(p["msisdn"], new_session())
    return with_session(p)


def sendvcode(p):
    if not p.get("msisdn") or not p.get("vcode"):
        return REFUSED
    # the app compares the whole SMS body with the code, so the SMS is the code itself
    log("SMS to %s: %s" % (p["msisdn"], p["vcode"]))
    return {"responsecode": 1}


def pinsetup(p):
    if p.get("msisdn") not in sessions or not p.get("pin"):
        return REFUSED
    sec = sessions[p["msisdn"]]["security"]
    sec["pin"], sec["ispinsetupmode"] = md5(p["pin"]), 0  # the app sends the plain PIN
    return with_session(p)


def sessionstatus(p):
    if p.get("msisdn") not in sessions or not p.get("status", "").strip().isdigit():
        return REFUSED
    sessions[p["msisdn"]][STATUS] = int(p["status"])
    return with_session(p)


def gcm(status):
    def handler(p):
        if p.get("msisdn") not in sessions or not p.get("gcmregid"):
            return REFUSED
        sessions[p["msisdn"]]["security"]["gcm"] = {"registrationid": p["gcmregid"], "status": status}
        return with_session(p)
    return handler


def feedback(p):
    if p.get("msisdn") not in sessions or not p.get("message", "").strip():
        return REFUSED
    log("Feedback from %s (category %s): %s" % (p["msisdn"], p.get("categoryid"), p["message"]))
    return {"responsecode": 1}


# ---- memberapi ------------------------------------------------------------------------------------

def authenticate(p, blockname, record, identity):
    """Sets the session block to the identified record, or counts a failed attempt."""
    if p.get("msisdn") not in sessions:
        return REFUSED
    block = sessions[p["msisdn"]]["security"][blockname]
    if record is None:
        block["authattempts"] += 1
        return REFUSED
    block.update(identity, isauthenticated=1, authattempts=0)
    return with_session(p)


def member_auth(p):
    m = find(DATA["members"], "ssn", p.get("ssn", "").strip())
    if m and (m["nrc"] != p.get("nrc", "").strip() or not same_date(m["dob"], p.get("dob", ""))):
        m = None
    return authenticate(p, "member", m, m and {"ssn": m["ssn"], "nrc": m["nrc"], "dob": m["dob"]})


def member(p):
    return find(DATA["members"], "ssn", p.get("ssn")) or {}


def member_account(p):
    m = member(p)
    return {"responsecode": 1, "info": [m["account"]]} if m else REFUSED


def member_summary(p):
    rows = member(p).get("contributions")
    if not rows:
        return REFUSED
    eyee = sum(float(r["PRD_AMT_EYEE"]) for r in rows)
    eyer = sum(float(r["PRD_AMT_EYER"]) for r in rows)
    return {"responsecode": 1, "info": [{"TOTAL_CONTR": str(len(rows)), "TOTAL_EYEE_CONTR": money(eyee),
        "TOTAL_EYER_CONTR": money(eyer), "TOTAL_BAL": money(eyee + eyer)}]}


def member_statement(p):
    rows = [dict(r, TOTAL_CONTR=money(float(r["PRD_AMT_EYEE"]) + float(r["PRD_AMT_EYER"])))
        for r in member(p).get("contributions", [])]
    rows.sort(key=lambda r: (r["PRD_PR_YEAR"], r["PRD_PR_PERIOD"]), reverse=p.get("sort") == "DESC")
    return page(rows, p)


def member_beneficiaries(p):
    return page(member(p).get("beneficiaries"), p)


# ---- employerapi ----------------------------------------------------------------------------------

def employer(p):
    return find(DATA["employers"], "accno", p.get("accno")) or {}


def employer_auth(p):
    e = find(DATA["employers"], "accno", p.get("accno", "").strip())
    return authenticate(p, "employer", e, e and {"accountno": e["accno"]})


def employer_account(p):
    e = employer(p)
    return {"responsecode": 1, "info": [e["account"]]} if e else REFUSED


def employer_summary(p):
    e = employer(p)
    if not e:
        return REFUSED
    return {"responsecode": 1, "info": [{"TOTAL_PROV_EMPLOYEES": str(e["provemployees"]),
        "TOTAL_EMPLOYEES": str(e["employees"]),
        "TOTAL_PAID_MONTHS": str(sum(1 for r in e["statement"] if float(r["AMT_PAID"]) > 0)),
        "TOTAL_UNPAID_MONTHS": str(len(e["unpaidmonths"])),
        "TOTAL_PENALTIES": money(sum(float(r["PEN_AMT_OUT"]) for r in e["penalties"])),
        "UNPOSTED_RETURNS": str(len(e["unpostedreturns"]))}]}


def employer_list(name):
    return lambda p: page(employer(p).get(name), p)


# ---- napsabenefitsapi (scheme "napsa") and znpfbenefitsapi (scheme "znpf") --------------------------

def claimant(nrc):
    return find(DATA["claimants"], "nrc", (nrc or "").strip())


def claimant_auth(scheme):
    def handler(p):
        if p.get("msisdn") not in sessions:
            return REFUSED
        c, ssn = claimant(p.get("nrc")), p.get("ssn", "").strip()
        if not c or ssn not in c[scheme]:
            return REFUSED
        block = sessions[p["msisdn"]]["security"]["claimant"]
        if block["nrc"] != c["nrc"]:  # another claimant: the listed accounts were not theirs
            block.update(nrc=c["nrc"], napsaaccounts=[], znpfaccounts=[])
        block["isauthenticatednrc"] = 1
        if ssn not in block[scheme + "accounts"]:
            block[scheme + "accounts"].append(ssn)
        return with_session(p)
    return handler


def addssn(scheme):
    def handler(p):
        if p.get("msisdn") not in sessions:
            return REFUSED
        block, c, ssn = sessions[p["msisdn"]]["security"]["claimant"], claimant(p.get("nrc")), p.get("ssn", "").strip()
        if not c or block["nrc"] != c["nrc"]:
            return REFUSED
        if ssn in block[scheme + "accounts"]:
            return {"responsecode": 2}  # already listed
        if ssn not in c[scheme]:
            return {"responsecode": 3}  # not an SSN of this claimant in this scheme
        block[scheme + "accounts"].append(ssn)
        return with_session(p)
    return handler


def deletessn(scheme):
    def handler(p):
        s = sessions.get(p.get("msisdn"))
        accounts = s["security"]["claimant"][scheme + "accounts"] if s else []
        if p.get("ssn") not in accounts:
            return REFUSED
        accounts.remove(p["ssn"])
        return with_session(p)
    return handler


def claims(scheme):
    def handler(p):
        items = (claimant(p.get("nrc")) or {}).get(scheme, {}).get(p.get("ssn"))
        return {"responsecode": 1, "items": items} if items else REFUSED
    return handler


# ---- locationsapi -----------------------------------------------------------------------------------

def locations(p):
    return page(DATA["offices"], p)  # in the data's order: the app sorts them by distance itself


REST = {"authapi/mobilesession": mobilesession, "authapi/createsession": createsession,
    "authapi/sendvcode": sendvcode, "authapi/pinsetup": pinsetup, "authapi/sessionstatus": sessionstatus,
    "gcmapi/register": gcm(1), "gcmapi/unregister": gcm(0), "feedbackapi/query": feedback,
    "memberapi/authenticate": member_auth, "memberapi/account": member_account,
    "memberapi/summary": member_summary, "memberapi/statement": member_statement,
    "memberapi/beneficiaries": member_beneficiaries,
    "employerapi/authenticate": employer_auth, "employerapi/account": employer_account,
    "employerapi/summary": employer_summary, "locationsapi/locations": locations}
for name in ("unpaidmonths", "unpostedreturns", "statement", "penalties"):
    REST["employerapi/" + name] = employer_list(name)
for scheme in ("napsa", "znpf"):
    for name, make in (("authenticate", claimant_auth), ("addssn", addssn), ("deletessn", deletessn), ("claims", claims)):
        REST["%sbenefitsapi/%s" % (scheme, name)] = make(scheme)


# ---- maps web services --------------------------------------------------------------------------------

def latlng(s):
    try:
        lat, lng = (float(v) for v in s.split(","))
        return lat, lng
    except ValueError:
        return None


def metres(a, b):
    """Great-circle (haversine) distance."""
    (la1, lo1), (la2, lo2) = [(math.radians(x), math.radians(y)) for x, y in (a, b)]
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def element(o, d):
    if not o or not d:
        return {"status": "ZERO_RESULTS"}
    m = round(metres(o, d))
    mins = max(1, round(m / SPEED / 60))
    return {"status": "OK", "distance": {"value": m, "text": "%.1f km" % (m / 1000)},
        "duration": {"value": round(m / SPEED), "text": "%d min%s" % (mins, "s" if mins > 1 else "")}}


def distancematrix(q):
    origins = [latlng(o) for o in q.get("origins", "").split("|") if o]
    if not origins:
        return {"status": "INVALID_REQUEST", "rows": []}
    dests = [latlng(d) for d in q.get("destinations", "").split("|") if d]
    return {"status": "OK", "rows": [{"elements": [element(o, d) for d in dests]} for o in origins]}


def encode_polyline(points):
    """Google's encoded polyline format: 1e5-scaled deltas, zig-zag signed, 5-bit chunks + 63."""
    out, prev = [], (0, 0)
    for point in points:
        cur = tuple(int(math.floor(v * 1e5 + 0.5)) for v in point)
        for delta in (cur[0] - prev[0], cur[1] - prev[1]):
            v = ~(delta << 1) if delta < 0 else delta << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1f)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        prev = cur
    return "".join(out)


def directions(q):
    o, d = latlng(q.get("origin", "")), latlng(q.get("destination", ""))
    if not o or not d:
        return {"status": "INVALID_REQUEST", "routes": []}
    path = [(o[0] + (d[0] - o[0]) * i / 4, o[1] + (d[1] - o[1]) * i / 4) for i in range(5)]
    return {"status": "OK", "routes": [{"overview_polyline": {"points": encode_polyline(path)}}]}


MAPS = {"/maps/api/distancematrix/json": distancematrix, "/maps/api/directions/json": directions}


# ---- HTTP(S) ------------------------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):
    def answer(self, handler, params):
        with lock:
            reply = handler(params) if handler else None
        body = json.dumps(reply).encode("utf-8") if handler else b""
        log(self.command, self.headers.get("Host"), self.path.split("?")[0], params, "->",
            body[:200].decode() if handler else "404 no such service")
        self.send_response(200 if handler else 404)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):  # the REST server: form posts
        form = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        params = {k: v[0] for k, v in parse_qs(form, keep_blank_values=True).items()}
        path = self.path.split("?")[0]
        self.answer(REST.get(path[len("/rest_v1/api/"):]) if path.startswith("/rest_v1/api/") else None, params)

    def do_GET(self):  # the maps web services: query strings
        url = urlsplit(self.path)
        self.answer(MAPS.get(url.path), {k: v[0] for k, v in parse_qs(url.query).items()})

    def log_request(self, code="-", size="-"):
        pass  # each request is logged with its answer in answer()


class TLSServer(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, address, context):
        super().__init__(address, Handler)
        self.context = context

    def finish_request(self, request, address):  # the handshake runs in the request's own thread
        with self.context.wrap_socket(request, server_side=True) as tls:
            Handler(tls, address, self)

    def handle_error(self, request, address):
        if isinstance(sys.exc_info()[1], ssl.SSLEOFError):
            return  # closed before the handshake, as start.sh's port probe does
        log("connection from %s:%s failed: %s" % (address + (sys.exc_info()[1],)))


def tls_context():
    """A self-signed key made now, in a temporary directory that is removed once it is loaded."""
    with tempfile.TemporaryDirectory() as tmp:
        key, cert = os.path.join(tmp, "key.pem"), os.path.join(tmp, "cert.pem")
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-subj", "/CN=localhost",
            "-days", "2", "-keyout", key, "-out", cert], check=True, capture_output=True)
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(cert, key)
    return context


def main():
    https = TLSServer(("127.0.0.1", 4488), tls_context())
    maps = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    maps.daemon_threads = True
    threading.Thread(target=maps.serve_forever, daemon=True).start()
    log("serving HTTPS on 127.0.0.1:4488 (REST) and HTTP on 127.0.0.1:80 (maps)")
    https.serve_forever()


if __name__ == "__main__":
    main()

# Stand-in for the app's backend (news, comments, hospitals, experts, reviews, wiki, consult records, chat page) and its update server.
import argparse, html, json, os, re, threading, time
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qsl, unquote_plus

HERE = os.path.dirname(os.path.abspath(__file__))
JSON, TEXT, HTML = 'application/json', 'text/plain', 'text/html'
TYPES = {'6': '健康资讯', '7': '医院动态'}
LOCK = threading.Lock()
DB, ARGS = {}, None


def load():
    if ARGS.state and os.path.exists(ARGS.state):
        with open(ARGS.state, encoding='utf-8') as f:
            DB.update(json.load(f))
        return
    for k in ('news', 'comments', 'hospitals', 'experts', 'reviews', 'wiki', 'appsets'):
        with open(os.path.join(HERE, 'data', k + '.json'), encoding='utf-8') as f:
            DB[k] = json.load(f)
    DB.update(consults=[], transcripts=[], devices={})


def save():
    if ARGS.state:
        with open(ARGS.state + '.tmp', 'w', encoding='utf-8') as f:
            json.dump(DB, f, ensure_ascii=False)
        os.replace(ARGS.state + '.tmp', ARGS.state)


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def page(rows, q):
    p, s = int(q.get('pp2') or 1), int(q.get('pp3') or 10)
    return rows[(max(p, 1) - 1) * s:max(p, 1) * s]


def find(kind, id, key='id'):
    return next((x for x in DB[kind] if x[key] == id), None)


def next_id(kind, key):
    return str(max((int(x[key]) for x in DB[kind]), default=0) + 1)


def norm(s):
    return s.strip().rstrip('市省')


def base():
    return 'http://localhost:%d/yuejing' % ARGS.port


# ---- rows as the app reads them ----
def news_row(n, body=False):
    r = dict(n, typename=TYPES.get(n['typeid'], ''), shorttitle=n['title'][:10], writer='编辑部', keywords=n['title'],
             status='1', province='', city='', hid=n.get('hid', ''),
             pinglun=str(sum(c['newsid'] == n['id'] for c in DB['comments'])))
    if not body:
        r.pop('body')
    return r


def comment_row(c):
    n = find('news', c['newsid'])
    return dict(c, typeid=n['typeid'], title=n['title'], status='1')


def hosp_row(h):
    return dict(h, hits=h['hits'] + sum(c['hid'] == h['id'] for c in DB['consults']), keshiitem=h['keshi'].replace(',', '、'),
                weburl='%s/web/%s' % (base(), h['id']), distance='')


def expert_row(e):
    mz, slots = sorted(e['menzhen']), [''] * 21
    for s, t, _, _ in mz:
        slots[s - 1] = t
    r = {k: v for k, v in e.items() if k != 'menzhen'}
    top = '主任' in e['zhicheng']
    r.update(hospname=find('hospitals', e['hospid'])['hospname'], zhichengtag='1' if top else '0',
             menzhenleixing='特需专家' if top else '普通专家', menzhenshijian='|'.join(slots),
             menzhenquyu='|'.join(m[2] for m in mz), guahaofei='|'.join(m[3] for m in mz),
             menzhentishi='请携带身份证和医保卡', guanliyuantishi='')
    return r


def wiki_row(w, content=False):
    r = dict(w, aid=w['id'], typeid='41', typeid2='', writer='编辑部', keywords=w['title'], shorttitle=w['title'], money='0')
    if not content:
        r.pop('content')
    return r


def newest(rows, key, idkey):
    return sorted(rows, key=lambda r: (r[key], int(r[idkey])), reverse=True)


def reviews_of(hid):
    return newest([r for r in DB['reviews'] if r['hospid'] == hid], 'pingjiatime', 'rid')


def one(row):
    return {'rows': [row] if row else []}


# ---- api: /yuejing/api/ssN.ashx ----
def ss1(q):  # news list: pp2 page, pp3 size, pp21 type
    t = q.get('pp21')
    return {'rows': page(newest([news_row(n) for n in DB['news'] if not t or n['typeid'] == t], 'pubdate', 'id'), q)}


def ss2(q):  # one news item with body: pp19 id (a read counts a click)
    n = find('news', q.get('pp19'))
    if n:
        n['click'] = str(int(n['click']) + 1)
        save()
    return one(n and news_row(n, True))


def ss3(q):  # comments of pp25, newest first, paged
    return {'rows': page(newest([comment_row(c) for c in DB['comments'] if c['newsid'] == q.get('pp25')], 'ctime', 'cid'), q)}


def ss30(q):  # post a comment: pp25 news, pp26 text, pp8 city, pp1 device
    text, n = q.get('pp26', '').strip(), find('news', q.get('pp25'))
    if len(text) < 2:
        return 'short'
    if not n:
        return 'err'
    DB['comments'].append({'cid': next_id('comments', 'cid'), 'newsid': n['id'], 'comments': text, 'ctime': now(),
                           'dingnums': '0', 'city': q.get('pp8', ''), 'deviceid': q.get('pp1', '')})
    save()
    return 'ok'


def ss29(q):  # like a comment: pp23 cid
    c = find('comments', q.get('pp23'), 'cid')
    if not c:
        return 'err'
    c['dingnums'] = str(int(c['dingnums']) + 1)
    save()
    return 'dingok'


def ss5(q):  # hospitals: pp7 city or province, pp12 keyword, paged
    city, kw = norm(q.get('pp7', '')), q.get('pp12', '').strip()
    rows = [hosp_row(h) for h in DB['hospitals']
            if (not city or city in (norm(h['city']), norm(h['province'])))
            and (not kw or any(kw in h[k] for k in ('hospname', 'tesezhuanke', 'keshi', 'addr')))]
    return {'rows': page(sorted(rows, key=lambda h: (-int(h['zhiding']), int(h['id']))), q)}


def ss31(q):  # one hospital by pp19
    h = find('hospitals', q.get('pp19'))
    return one(h and hosp_row(h))


ss17 = ss31  # hospital details (same row holds jiaotongzhinan, weburl, keshi, shifouyibao, hospdescription, lat, lng)


def ss18(q):  # the hospital of expert pp19
    e = find('experts', q.get('pp19'))
    return ss31({'pp19': e and e['hospid']})


def ss19(q):  # one expert by pp19
    e = find('experts', q.get('pp19'))
    return one(e and expert_row(e))


def ss6(q):  # latest 3 reviews of hospital pp19 and their count
    rows = reviews_of(q.get('pp19'))
    return {'pingjiaCount': str(len(rows)), 'rows': rows[:3]}


def ss28(q):  # all reviews of hospital pp19
    return {'rows': reviews_of(q.get('pp19'))}


def ss25(q):  # post a review: pp10 hospital, pp15/16/17 scores, pp18 text, pp1 device
    text, h = q.get('pp18', '').strip(), find('hospitals', q.get('pp10'))
    if len(text) < 2:
        return 'short'
    if not h:
        return 'err'
    DB['reviews'].append({'rid': next_id('reviews', 'rid'), 'hospid': h['id'], 'pingjianeirong': text,
                          'fuwudengji': q.get('pp15', '0'), 'zhuanjiadengji': q.get('pp16', '0'),
                          'xiaofeijiagedengji': q.get('pp17', '0'), 'pingjiatime': now(), 'deviceid': q.get('pp1', '')})
    save()
    return 'ok'


def ss15(q):  # experts of hospital pp19
    return {'rows': [expert_row(e) for e in DB['experts'] if e['hospid'] == q.get('pp19')]}


def ss16(q):  # news of hospital pp19
    return {'rows': newest([news_row(n) for n in DB['news'] if n.get('hid') == q.get('pp19')], 'pubdate', 'id')}


def ss23(q):  # departments of hospital pp10, paged
    h = find('hospitals', q.get('pp10'))
    rows = [{'id': '%s-%d' % (h['id'], i + 1), 'keshi': k, 'hospid': h['id'], 'hospname': h['hospname']}
            for i, k in enumerate(h['keshi'].split(','))] if h else []
    return {'rows': page(rows, q)}


def ss24(q):  # experts by pp10 hospital, pp9 department, pp20 name (each optional), paged
    hid, keshi, name = q.get('pp10', ''), q.get('pp9', '').strip(), q.get('pp20', '').strip()
    return {'rows': page([expert_row(e) for e in DB['experts'] if (not hid or e['hospid'] == hid)
                          and (not keshi or e['keshi'] == keshi) and name in e['expertname']], q)}


def ss26(q):  # wiki list: pp27 word, paged
    wd = q.get('pp27', '').strip()
    return {'rows': page([wiki_row(w) for w in DB['wiki'] if not wd or any(wd in w[k] for k in ('title', 'description', 'content'))], q)}


def ss27(q):  # one wiki entry with content: pp19 id
    w = find('wiki', q.get('pp19'))
    if w:
        w['click'] = str(int(w['click']) + 1)
        save()
    return one(w and wiki_row(w, True))


def ss9(q, key='ss9'):  # consult record: pp1 device (expert id from an expert page), pp9 department, pp10 hospital, pp11 tag
    DB['consults'].append({'key': key, 'pp1': q.get('pp1', ''), 'keshi': q.get('pp9', ''), 'hid': q.get('pp10', ''),
                           'tag': q.get('pp11', ''), 'time': now()})
    save()
    return 'ok'


def ss10(q):
    return ss9(q, 'ss10')


def ss12(q):  # chat transcript: pp1 device, pp10 hospital, pp13 url-encoded html
    DB['transcripts'].append({'deviceid': q.get('pp1', ''), 'hid': q.get('pp10', ''), 'html': unquote_plus(q.get('pp13', '')), 'time': now()})
    save()
    return 'ok'


def ss21(q):  # device registration: pp1
    d = DB['devices'].setdefault(q.get('pp1', ''), {'first': now(), 'starts': 0})
    d.update(last=now(), starts=d['starts'] + 1)
    save()
    return 'ok'


def ss22(q):  # app settings
    return DB['appsets']


def ss13(q):  # online consult page for the hospital chat window pp14
    url = q.get('pp14', '')
    h = url and find('hospitals', url, 'shangwutongurl')
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
            '<title>在线咨询</title></head><body><h3>%s 在线咨询</h3>'
            '<iframe id="chatwordsFrame" src="%s" style="width:100%%;height:70px;border:0"></iframe>'
            '<div id="scroller"><p>医生：您好，请问有什么可以帮您？</p></div>'
            '<input id="msg"><button onclick="send()">发送</button><script>function say(t){var p=document.createElement("p");'
            'p.textContent=t;document.getElementById("scroller").appendChild(p);}function send(){var m=document.getElementById("msg");'
            'if(!m.value)return;say("我："+m.value);m.value="";say("医生：收到，请说说您的月经周期和不适症状。");}</script></body></html>'
            ) % (html.escape(h['hospname'] if h else ''), html.escape(url))


ROUTES = {k: v for k, v in dict(globals()).items() if re.fullmatch(r'ss\d+', k)}
API = re.compile(r'/yuejing/api/(ss\d+)\.ashx')
PIC = re.compile(r'/yuejing/(?:pp5/pp6|ss11|ss14|upload)/([\w.-]+\.png)')
PAGE = re.compile(r'/yuejing/(ss13|web)/(\d+)')


class Handler(BaseHTTPRequestHandler):
    def send(self, body, ctype, code=200):
        body = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype + ('; charset=utf-8' if ctype in (JSON, TEXT, HTML, 'text/xml') else ''))
        self.send_header('Content-Length', str(len(body)))
        self.send_header('Cache-Control', 'no-cache')
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        u = urlsplit(self.path)
        q, path = dict(parse_qsl(u.query, keep_blank_values=True)), u.path
        try:
            m = API.fullmatch(path)
            if m and m.group(1) in ROUTES:
                with LOCK:
                    out = ROUTES[m.group(1)](q)
                if isinstance(out, dict):
                    return self.send(json.dumps(out, ensure_ascii=False), JSON)
                return self.send(out, HTML if out.startswith('<') else TEXT)
            m = PIC.fullmatch(path)
            if m and os.path.isfile(os.path.join(HERE, 'img', m.group(1))):
                with open(os.path.join(HERE, 'img', m.group(1)), 'rb') as f:
                    return self.send(f.read(), 'image/png')
            m = PAGE.fullmatch(path)
            h = m and find('hospitals', m.group(2))
            if h and m.group(1) == 'ss13':  # a hospital's chat window, framed by ss13
                return self.send('<html><head><meta charset="utf-8"></head><body><p>欢迎咨询%s，接诊科室：%s，电话：%s</p></body></html>'
                                 % (h['hospname'], h['keshi'].replace(',', '、'), h['tel']), HTML)
            if h:  # a hospital's web site
                return self.send('<html><head><meta charset="utf-8"><title>%s</title></head><body><h2>%s</h2><p>%s</p><p>地址：%s 电话：%s</p></body></html>'
                                 % (h['hospname'], h['hospname'], h['hospdescription'], h['addr'], h['tel']), HTML)
            if path == '/apkdownload/yuejing_apk/updateinfo.xml':
                return self.send('<?xml version="1.0" encoding="utf-8"?><info><version>%d</version>'
                                 '<url>http://app.download.example/apkdownload/yuejing_apk/yuejing.apk</url>'
                                 '<description>修复已知问题，优化使用体验</description></info>' % ARGS.update_version, 'text/xml')
            if path == '/apkdownload/yuejing_apk/yuejing.apk' and not ARGS.no_package:
                return self.send(b'PK\x05\x06' + bytes(18), 'application/vnd.android.package-archive')
            if path == '/_admin/update-version':
                ARGS.update_version = int(q['v'])
                return self.send('ok', TEXT)
            if path == '/_admin/package':  # present=0: the package is missing from the update server
                ARGS.no_package = q['present'] == '0'
                return self.send('ok', TEXT)
            self.send('not found', TEXT, 404)
        except (ValueError, KeyError, TypeError) as e:
            self.send('err: %s' % e, TEXT, 400)


def main():
    global ARGS
    ap = argparse.ArgumentParser(description='backend stand-in')
    ap.add_argument('--port', type=int, default=18080)
    ap.add_argument('--update-port', type=int, default=80, help='update server port, 0 disables')
    ap.add_argument('--update-version', type=int, default=1)
    ap.add_argument('--no-package', action='store_true', help='the update server lacks the package (404)')
    ap.add_argument('--state', default='', help='JSON state file (e.g. /tmp/yuejing-backend.json), kept across runs')
    ARGS = ap.parse_args()
    load()
    servers = [ThreadingHTTPServer(('127.0.0.1', p), Handler) for p in (ARGS.port, ARGS.update_port) if p]
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print('backend ready on %d' % ARGS.port, flush=True)
    servers[0].serve_forever()


if __name__ == '__main__':
    main()

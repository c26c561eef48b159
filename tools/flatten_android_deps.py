#!/usr/bin/env python3
"""Flatten the Android/KMP library graph for Maven (run by hand when versions change, not by CI).

Maven cannot walk AndroidX/KMP POMs (aar deps without <type>, metadata-only KMP roots, hard ranges),
so this does what Gradle does: reads each module's Gradle metadata (.module) when its POM says it is
published with it, else the POM; picks the variant androidJvm > jvm, java-runtime, release over debug;
follows available-at (KMP root -> -android/-jvm); applies dependencyConstraints of modules present;
highest version wins; `force` lines override. Files come from `mvn dependency:get`, 8 at a time.

Reads tools/android-deps.txt; rewrites the GENERATED block of modules/android-libs/pom.xml ([main])
and modules/android-testlibs/pom.xml ([test] minus what main has).
Usage: python3 tools/flatten_android_deps.py
"""
import json, os, re, subprocess, sys, threading, time
import xml.etree.ElementTree as ET
from concurrent.futures import ThreadPoolExecutor
from functools import cmp_to_key

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
REPO = os.environ.get('M2_REPO', os.path.expanduser('~/.m2/repository'))
GET = 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get'
GRADLE_MARK = 'published-with-gradle-metadata'
PARENT_PROVIDES = ('junit:junit', 'org.hamcrest:hamcrest-core', 'org.robolectric:')  # the parent POM adds these
# in android.jar (android-all); the Android Gradle plugin drops them too
ANDROID_PROVIDES = ('org.json:json', 'commons-logging:commons-logging', 'org.apache.httpcomponents:httpclient',
                    'xpp3:xpp3', 'xerces:xmlParserAPIs')
MVN = threading.Semaphore(8)
LOCKS, LOCKS_LOCK, MISSING = {}, threading.Lock(), []
TRIED = set()  # asked once per run


def vcmp(a, b):
    """Gradle-like version order: numbers numerically, numeric > text, 1.0-alpha < 1.0 < 1.0.1."""
    special = {'dev': -1, 'rc': 1, 'snapshot': 2, 'final': 3, 'ga': 4, 'release': 5, 'sp': 6}
    pa, pb = re.findall(r'\d+|[A-Za-z]+', a), re.findall(r'\d+|[A-Za-z]+', b)
    for x, y in zip(pa, pb):
        if x == y:
            continue
        if x.isdigit() and y.isdigit():
            return 1 if int(x) > int(y) else -1
        if x.isdigit() or y.isdigit():
            return 1 if x.isdigit() else -1
        kx, ky = (special.get(x.lower(), 0), x.lower()), (special.get(y.lower(), 0), y.lower())
        return 1 if kx > ky else -1 if kx < ky else 0
    if len(pa) == len(pb):
        return 0
    longer, sign = (pa, 1) if len(pa) > len(pb) else (pb, -1)
    return sign if longer[min(len(pa), len(pb))].isdigit() else -sign


def vmax(vs):
    return max(vs, key=cmp_to_key(vcmp))


def plain(v):
    """'[1.7.6]' -> '1.7.6'; a range gives its lower (else upper) bound."""
    if not v or v[0] not in '[(':
        return v
    parts = [p.strip() for p in v.strip('[]()').split(',')]
    return parts[0] or parts[-1]


def fetch(g, a, v, ext):
    """Path of G:A:V's .pom/.module in the local repo, downloaded if absent; None if not served."""
    path = os.path.join(REPO, *g.split('.'), a, v, f'{a}-{v}.{ext}')
    with LOCKS_LOCK:
        lock = LOCKS.setdefault(path, threading.Lock())
    with lock:
        if not os.path.exists(path) and path not in TRIED:
            TRIED.add(path)
            with MVN:
                subprocess.run(['mvn', '-B', '-q', GET, '-Dtransitive=false', f'-Dartifact={g}:{a}:{v}:{ext}'],
                               stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        if os.path.exists(path):
            return path
    if ext == 'pom':
        MISSING.append(f'{g}:{a}:{v}')
    return None


def pom_info(g, a, v, depth=0):
    """(properties, dependencyManagement {ga: (version, scope)}, root, text, ${} substitution), parents merged."""
    path = fetch(g, a, v, 'pom')
    if not path:
        return None
    text = open(path, encoding='utf-8', errors='replace').read()
    root = ET.fromstring(re.sub(r'\sxmlns="[^"]+"', '', text, count=1))
    t = lambda e, p, d=None: (e.findtext(p) or d or '').strip()
    props, mgmt = {}, {}
    par = root.find('parent')
    if par is not None and depth < 10:
        up = pom_info(t(par, 'groupId'), t(par, 'artifactId'), t(par, 'version'), depth + 1)
        if up:
            props, mgmt = dict(up[0]), dict(up[1])
    props.update({'project.groupId': g, 'project.version': v, 'pom.version': v, 'version': v,
                  'project.artifactId': a, 'project.parent.version': t(root, 'parent/version')})
    props.update({e.tag: (e.text or '').strip() for e in root.findall('properties/*')})
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s or '')
    for d in root.findall('dependencyManagement/dependencies/dependency'):
        dg, da, dv = sub(t(d, 'groupId')), sub(t(d, 'artifactId')), plain(sub(t(d, 'version')))
        if t(d, 'scope') == 'import':
            bom = pom_info(dg, da, dv, depth + 1)
            for k, val in (bom[1] if bom else {}).items():
                mgmt.setdefault(k, val)
        else:
            mgmt[f'{dg}:{da}'] = (dv, sub(t(d, 'scope')))
    return props, mgmt, root, text, sub


def from_pom(g, a, v):
    info = pom_info(g, a, v)
    if not info:
        return None
    props, mgmt, root, text, sub = info
    t = lambda e, p: (e.findtext(p) or '').strip()
    deps = []
    for d in root.findall('dependencies/dependency'):
        dg, da = sub(t(d, 'groupId')), sub(t(d, 'artifactId'))
        mv, ms = mgmt.get(f'{dg}:{da}', ('', ''))
        scope = sub(t(d, 'scope')) or ms or 'compile'
        if scope not in ('compile', 'runtime') or t(d, 'optional') == 'true' or t(d, 'classifier'):
            continue
        dv = plain(sub(t(d, 'version'))) or mv
        if dv and '$' not in dv:
            deps.append((f'{dg}:{da}', dv))
    packaging = sub(t(root, 'packaging')) or 'jar'
    kind = None if packaging == 'pom' else 'aar' if packaging == 'aar' else 'jar'
    cons = [(k, mv) for k, (mv, _) in mgmt.items()] if packaging == 'pom' else []
    return dict(deps=deps, cons=cons, kind=kind, redirect=None, owner=None, caps=[], gradle=GRADLE_MARK in text)


def score(attrs, platform):
    cat = attrs.get('org.gradle.category', 'library')
    if (cat in ('platform', 'enforced-platform')) != platform or cat not in ('library', 'platform', 'enforced-platform'):
        return None
    usage = {'java-runtime': 3, 'kotlin-runtime': 2, 'java-api': 1, 'kotlin-api': 0}.get(attrs.get('org.gradle.usage'))
    ptype = {'androidJvm': 2, 'jvm': 1, None: 0}.get(attrs.get('org.jetbrains.kotlin.platform.type'), -1)
    if usage is None or ptype < 0 or attrs.get('org.gradle.docstype'):
        return None
    env = {'android': 2, None: 1}.get(attrs.get('org.gradle.jvm.environment'), 0)
    build = {'release': 2, None: 1}.get(attrs.get('com.android.build.api.attributes.BuildTypeAttr'), 0)
    return ptype, env, build, usage


def load(ga, v, platform=False):
    """Metadata of one module: deps [(ga, v)], constraints, artifact kind, redirect, owner, capabilities."""
    g, a = ga.split(':')
    meta = from_pom(g, a, v)
    if not meta or not meta['gradle'] or g == 'org.jetbrains.kotlin':
        return meta
    path = fetch(g, a, v, 'module')
    if not path:
        return meta
    mod = json.load(open(path, encoding='utf-8'))
    scored = [(score(x.get('attributes', {}), platform), x) for x in mod.get('variants', [])]
    scored = [(s, x) for s, x in scored if s]
    if not scored:
        return dict(meta, deps=[], cons=[], kind=None)
    var = max(scored, key=lambda p: p[0])[1]
    ver = lambda d: plain(d.get('version', {}).get('strictly') or d.get('version', {}).get('requires')
                          or d.get('version', {}).get('prefer') or '')
    deps, cons = [], [(f"{c['group']}:{c['module']}", ver(c)) for c in var.get('dependencyConstraints', [])]
    for d in var.get('dependencies', []):
        if d.get('requestedCapabilities'):
            continue
        dga = f"{d['group']}:{d['module']}"
        if d.get('attributes', {}).get('org.gradle.category', '').endswith('platform'):
            dga += ':platform'
        deps.append((dga, ver(d)))
    at = var.get('available-at')
    files = [f['url'] for f in var.get('files', [])]
    kind = 'aar' if any(u.endswith('.aar') for u in files) else 'jar' if any(u.endswith('.jar') for u in files) else None
    comp = mod.get('component', {})
    owner = f"{comp['group']}:{comp['module']}" if comp.get('url') and comp.get('module') != a else None
    caps = [f"{c['group']}:{c['name']}" for c in var.get('capabilities', [])]
    return dict(deps=[(d, v2) for d, v2 in deps if v2], cons=[c for c in cons if c[1]], kind=None if at else kind,
                redirect=(f"{at['group']}:{at['module']}", at['version']) if at else None,
                owner=(owner, comp['version']) if owner else None, caps=caps, gradle=True)


def resolve(roots, forced, pool):
    """Fixpoint of Gradle-style conflict resolution; returns {key: (version, meta)} of the reached graph."""
    cache, selected = {}, {}
    force_of = lambda k: forced.get(k.replace(':platform', '')) or forced.get(k.split(':')[0] + ':*')
    for _ in range(30):
        requests, reached, frontier = {}, {}, []
        for ga, v in roots:
            requests.setdefault(ga, set()).add(v)
            frontier.append(ga)
        while frontier:
            todo = []
            for k in dict.fromkeys(frontier):
                if k not in reached:
                    reached[k] = force_of(k) or vmax(requests[k] | ({selected[k]} if k in selected else set()))
                    todo.append(k)
            need = [(k, reached[k]) for k in todo if (k, reached[k]) not in cache]
            for (k, v), m in zip(need, pool.map(lambda kv: load(kv[0].replace(':platform', ''), kv[1],
                                                                kv[0].endswith(':platform')), need)):
                cache[(k, v)] = m
            frontier = []
            for k in todo:
                m = cache[(k, reached[k])] or {}
                edges = list(m.get('deps', []))
                edges += [m['redirect']] if m.get('redirect') else []
                edges += [m['owner']] if m.get('owner') else []
                for d, dv in edges:
                    requests.setdefault(d, set()).add(dv)
                    frontier.append(d)
        for k in reached:
            m = cache[(k, reached[k])] or {}
            for c, cv in m.get('cons', []):
                if c in requests:
                    requests[c].add(cv)
        new = {k: force_of(k) or vmax(requests[k] | ({selected[k]} if k in selected else set())) for k in reached}
        if new == selected:
            return {k: (v, cache[(k, v)]) for k, v in new.items()}
        selected = new
    sys.exit('versions do not settle')


def flatten(graph, notes):
    """Emitted artifacts {ga: (version, kind)}: no roots/platforms, no stale twins, no capability clashes."""
    out = {k: (v, m['kind']) for k, (v, m) in graph.items() if m and m['kind'] and not k.endswith(':platform')}
    provided = {c: k for k, (v, m) in graph.items() if m for c in m['caps'] if c != k}
    for k in list(out):
        m = graph[k][1]
        owner = m['owner'][0] if m['owner'] else None
        target = graph.get(owner, (None, {}))[1] or {}
        base = k[:-4] if k.endswith('-jvm') else None
        why = (f'{owner} resolves to {target["redirect"][0]}' if target.get('redirect') and target['redirect'][0] != k
               else f'{base}-android is present' if base and base + '-android' in out
               else f'{provided[k]} provides it' if provided.get(k) in out
               else 'the parent POM adds it' if k.startswith(PARENT_PROVIDES)
               else 'android-all has it' if k in ANDROID_PROVIDES else None)
        if why:
            notes.append(f'drop {k}:{out.pop(k)[0]} ({why})')
    return out


def entries(libs):
    lines = []
    for ga in sorted(libs):
        (g, a), (v, kind) = ga.split(':'), libs[ga]
        typ = '<type>aar</type><scope>provided</scope>' if kind == 'aar' else ''
        lines.append(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}'
                     '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
                     '</dependency>')
    return lines


def write_block(module, lines):
    path = os.path.join(ROOT, 'modules', module, 'pom.xml')
    if not os.path.exists(path):
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w') as f:
            f.write('<dependencies>\n    <!-- BEGIN GENERATED -->\n    <!-- END GENERATED -->\n</dependencies>\n')
    text = open(path).read()
    head, rest = text.split('<!-- BEGIN GENERATED -->\n', 1)
    tail = rest[rest.index('<!-- END GENERATED -->'):]
    indent = re.search(r'([ \t]*)$', head).group(1)
    with open(path, 'w') as f:
        f.write(head + '<!-- BEGIN GENERATED -->\n' + ''.join(f'{indent}{x}\n' for x in lines) + indent + tail)


def main():
    start, sections, forced = time.time(), {'main': [], 'test': []}, {}
    section = None
    for line in open(os.path.join(ROOT, 'tools', 'android-deps.txt')):
        line = line.split('#')[0].strip()
        if line in ('[main]', '[test]'):
            section = line[1:-1]
        elif line.startswith('force '):
            g, a, v = line.split()[1].split(':')
            forced[f'{g}:{a}'] = v
        elif line:
            g, a, v = line.split(':')
            sections[section].append((f'{g}:{a}', v))
    notes = []
    with ThreadPoolExecutor(16) as pool:
        main_graph = resolve(sections['main'], forced, pool)
        main_libs = flatten(main_graph, notes)
        pinned = dict(forced, **{k: v for k, (v, _) in main_graph.items() if not k.endswith(':platform')})
        all_graph = resolve(sections['main'] + sections['test'], pinned, pool)
        test_libs = {k: x for k, x in flatten(all_graph, []).items() if k not in main_libs}
    for k, (v, m) in sorted(main_graph.items()):
        asked = {dv for _, (_, mm) in main_graph.items() if mm for d, dv in mm['deps'] if d == k}
        if asked and k in forced and vcmp(vmax(asked), v) > 0:
            notes.append(f'force {k}:{v} below the {vmax(asked)} the graph asks for')
    write_block('android-libs', entries(main_libs))
    write_block('android-testlibs', entries(test_libs))
    owners = {m['owner'][0] for _, m in all_graph.values() if m and m['owner']}  # a root POM is not needed
    for n in notes + [f'NOT SERVED: {m}' for m in sorted(set(MISSING)) if m.rsplit(':', 1)[0] not in owners]:
        print(n)
    aars = sum(1 for _, k in main_libs.values() if k == 'aar')
    print(f'main: {len(main_libs)} ({aars} aar), test: {len(test_libs)}; {time.time() - start:.1f} s')


if __name__ == '__main__':
    main()

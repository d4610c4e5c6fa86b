#!/usr/bin/env python3
"""aarlock: compute a flat lock of an Android (Google-Maven / Gradle-published) dependency
closure with Maven alone, and write it as a POM whose <dependencies> list every artifact
with <exclusions>*:*</exclusions>, AARs as <type>aar</type>, Kotlin-multiplatform root
modules dropped in favour of their -android/-jvm artifacts.

Maven only collects POMs here (maven-dependency-plugin:tree, no artifact download), then
the script applies Gradle's rules that Maven lacks: highest requested version wins,
[x] ranges are just versions, the dependencyManagement (= Gradle constraints) of every
selected POM and of listed BOMs raise versions, a version missing from the repository
is replaced by the next one that exists.

usage: aarlock.py ROOTS OUT.xml      (env M2_REPO = local repository, default ~/.m2/repository)
ROOTS lines:  compile g:a:v | test g:a:v | pin g:a:v (exact) | bom g:a:v | drop g:a
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

M2 = os.environ.get("M2_REPO", os.path.expanduser("~/.m2/repository"))
DEP_PLUGIN = "org.apache.maven.plugins:maven-dependency-plugin:3.8.1"
NS = {"m": "http://maven.apache.org/POM/4.0.0"}
LINE = re.compile(r"([\w.\-]+):([\w.\-]+):(jar|aar|pom|bundle):(?:[\w.\-]+:)?([\w.\-]+):(compile|runtime|test|provided|system)")

def vkey(v):
    q = {"alpha": -4, "a": -4, "beta": -3, "b": -3, "milestone": -2, "m": -2, "rc": -1, "cr": -1, "": 0, "ga": 0, "final": 0}
    out = []
    for p in re.split(r"[.\-]", v.lower()):
        if p.isdigit(): out.append((1, int(p), 0)); continue
        m = re.match(r"^([a-z]*)(\d*)$", p)
        out.append((0, q.get(m.group(1), -5), int(m.group(2) or 0)) if m else (0, -5, 0))
    while out and out[-1] == (1, 0, 0): out.pop()
    return out

def strip_range(v):
    return v.strip("[]()").split(",")[0] if v[:1] in "[(" else v

def mvn(*args):
    return subprocess.run(["mvn", "-B", f"-Dmaven.repo.local={M2}", *args], capture_output=True, text=True)

def pom_path(g, a, v): return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.pom")

def read_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p): mvn(f"{DEP_PLUGIN}:get", f"-Dartifact={g}:{a}:{v}:pom", "-Dtransitive=false")
    root = ET.parse(p).getroot()
    dep = lambda d: (d.findtext("m:groupId", "", NS), d.findtext("m:artifactId", "", NS), d.findtext("m:version", "", NS),
                     d.findtext("m:type", "jar", NS), d.findtext("m:scope", "compile", NS))
    return (root.findtext("m:packaging", "jar", NS), [dep(d) for d in root.findall("m:dependencies/m:dependency", NS)],
            [dep(d) for d in root.findall("m:dependencyManagement/m:dependencies/m:dependency", NS)])

def available(g, a):
    mvn(f"{DEP_PLUGIN}:get", f"-Dartifact={g}:{a}:RELEASE:pom", "-Dtransitive=false")
    d = os.path.join(M2, *g.split("."), a); vs = set()
    for f in (os.listdir(d) if os.path.isdir(d) else []):
        if f.startswith("maven-metadata") and f.endswith(".xml"):
            vs |= set(re.findall(r"<version>([^<]+)</version>", open(os.path.join(d, f)).read()))
    return vs

def next_available(g, a, v):
    ok = sorted((x for x in available(g, a) if vkey(x) >= vkey(v) and not re.search(r"alpha|beta|rc|dev", x, re.I)), key=vkey)
    return ok[0] if ok else None

def write_collect_pom(work, roots, pins):
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><scope>{s}</scope></dependency>\n"
                   for s, g, a, v in roots)
    mg = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type></dependency>\n"
                 for (g, a), v in sorted(pins.items()) for t in ("jar", "aar"))
    open(os.path.join(work, "pom.xml"), "w").write(f"""<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>aarlock</groupId><artifactId>collect</artifactId><version>1</version><packaging>pom</packaging>
<dependencyManagement><dependencies>{mg}</dependencies></dependencyManagement><dependencies>{deps}</dependencies></project>""")

def resolve(roots, pins, fixed, boms):
    work = tempfile.mkdtemp(prefix="aarlock")
    bom_constraints = [(g, a, v) for b in boms for (g, a, v, _t, _s) in read_pom(*b)[2] if v]
    for _ in range(100):
        write_collect_pom(work, roots, pins)
        out = os.path.join(work, "tree.txt")
        if os.path.exists(out): os.remove(out)
        p = mvn("-f", os.path.join(work, "pom.xml"), f"{DEP_PLUGIN}:tree", "-Dverbose", f"-DoutputFile={out}")
        if p.returncode != 0:
            m = re.search(r"Could not resolve version conflict among \[(.*?)\] ->", p.stdout)
            if not m: sys.stderr.write(p.stdout[-5000:]); sys.exit("aarlock: mvn dependency:tree failed")
            seen = {}
            for x in re.findall(r"([\w.\-]+):([\w.\-]+):(?:jar|aar):([\[\(]?[\w.\-]+(?:,[\w.\-]*)?[\]\)]?)(?:, |$)", m.group(1)):
                seen.setdefault(x[:2], set()).add(strip_range(x[2]))
            for ga, vs in seen.items():
                if len(vs) > 1 or ga not in pins:
                    pins[ga] = max(vs, key=vkey); print(f"  range conflict {ga[0]}:{ga[1]} {sorted(vs, key=vkey)} -> {pins[ga]}")
            continue
        missing = sorted(set(re.findall(r"The POM for ([\w.\-]+):([\w.\-]+):\w+:([\w.\-]+) is missing", p.stdout)))
        if missing:
            for g, a, v in missing:
                alt = next_available(g, a, v)
                if not alt: sys.exit(f"aarlock: no version of {g}:{a} >= {v} in the repository; pin one")
                print(f"  not in repository: {g}:{a}:{v} -> {alt}"); pins[(g, a)] = alt
            continue
        txt = open(out).read()
        sel, want, scope = {}, {}, {}
        for line in txt.splitlines()[1:]:
            body = re.sub(r"^[|+\\\- ]*", "", line)
            m = LINE.search(body)
            if not m: continue
            g, a, t, v, s = m.groups(); ga = (g, a)
            w = want.setdefault(ga, set()); w.add(v)
            w.update(strip_range(x) for x in re.findall(r"(?:omitted for conflict with|version managed from) ([^;)\s]+)", body))
            if not body.startswith("("):
                if ga not in sel or vkey(v) > vkey(sel[ga]): sel[ga] = v
                if s != "test" or ga not in scope: scope[ga] = "test" if s == "test" else "compile"
        cons = list(bom_constraints)
        for (g, a), v in sel.items():
            cons += [(cg, ca, cv) for (cg, ca, cv, _t, _s) in read_pom(g, a, v)[2] if cv]
        for cg, ca, cv in cons:
            if (cg, ca) in want: want[(cg, ca)].add(strip_range(cv))
        changed = False
        for ga, v in sel.items():
            best = max(want[ga], key=vkey)
            if vkey(v) < vkey(best) and ga not in fixed:
                print(f"  upgrade {ga[0]}:{ga[1]} {v} -> {best}"); pins[ga] = best; changed = True
        if not changed: return sel, scope
    sys.exit("aarlock: no fixpoint")

def main():
    roots, pins, drops, boms = [], {}, set(), []
    for line in open(sys.argv[1]):
        line = line.split("#")[0].strip()
        if not line: continue
        kind, coord = line.split(); c = coord.split(":")
        if kind == "pin": pins[(c[0], c[1])] = c[2]
        elif kind == "drop": drops.add((c[0], c[1]))
        elif kind == "bom": boms.append((c[0], c[1], c[2]))
        else: roots.append((kind, c[0], c[1], c[2]))
    fixed = set(pins)
    sel, scope = resolve(roots, pins, fixed, boms)
    entries = []
    for (g, a), v in sorted(sel.items()):
        if (g, a) in drops: continue
        pk, deps, _ = read_pom(g, a, v)
        if pk == "pom": continue
        if any(d[1] in (a + "-android", a + "-jvm") for d in deps): continue   # KMP root module
        entries.append((g, a, v, "aar" if pk == "aar" else "jar", scope[(g, a)]))
    items = "\n".join(
        f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        + ("<type>aar</type>" if t == "aar" else "") + ("<scope>test</scope>" if s == "test" else "")
        + "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        for g, a, v, t, s in entries)
    open(sys.argv[2], "w").write(f"""<?xml version="1.0" encoding="UTF-8"?>
<!-- GENERATED by build/aarlock.py from {os.path.basename(sys.argv[1])}; do not edit by hand.
     Flat lock of the Android dependency closure: every entry has exclusions *:* so Maven never
     walks the Gradle-oriented POMs; AARs are <type>aar</type> (their classes.jar is unpacked by the build). -->
<project xmlns="http://maven.apache.org/POM/4.0.0">
  <modelVersion>4.0.0</modelVersion>
  <groupId>com.rendanix</groupId><artifactId>android-deps</artifactId><version>1</version><packaging>pom</packaging>
  <dependencies>
{items}
  </dependencies>
</project>
""")
    print(f"aarlock: {len(entries)} artifacts ({sum(e[3] == 'aar' for e in entries)} aar, "
          f"{sum(e[4] == 'test' for e in entries)} test-only) -> {sys.argv[2]}")

if __name__ == "__main__":
    main()

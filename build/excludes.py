#!/usr/bin/env python3
"""Finds the first-commit files that don't compile yet: compiles all main sources, drops each file
with an error, repeats. Writes the list between the EXCLUDES markers of pom.xml.
Run after `mvn compile` (which unpacks the AARs and writes R): python3 build/excludes.py"""
import os, re, subprocess, sys
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/classpath.txt'], check=True)
cp = ':'.join(['target/classes'] + [p for p in open('target/classpath.txt').read().strip().split(':') if not p.endswith('.aar')])
srcs = []
for root in ('src/main/java', 'stubs/java', 'target/generated-sources/aapt'):
    for d, _, fs in os.walk(root):
        srcs += [os.path.join(d, f) for f in fs if f.endswith('.java')]
excluded = set()
forced = set(sys.argv[1:])
excluded |= {s for s in srcs if any(s.endswith(f) for f in forced)}
while True:
    files = [s for s in srcs if s not in excluded]
    open('target/excludes-files.txt', 'w').write('\n'.join(files))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-proc:none',
                        '-d', 'target/excludes-out', '-cp', cp, '@target/excludes-files.txt'],
                       capture_output=True, text=True)
    bad = set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', r.stderr, re.M))
    if not bad:
        break
    notmain = [b for b in bad if not b.startswith('src/main/java')]
    if notmain:
        print('errors outside src/main/java:', notmain[:20])
        print(r.stderr[:3000])
        sys.exit(1)
    excluded |= bad
    print(len(bad), 'more excluded, total', len(excluded), file=sys.stderr)
ex = sorted(e[len('src/main/java/'):] for e in excluded if e.startswith('src/main/java/'))
total = len([s for s in srcs if s.startswith('src/main/java')])
print(f'{total - len(ex)} of {total} compile; {len(ex)} excluded')
pom = open('pom.xml').read()
block = ''.join(f'            <exclude>{e}</exclude>\n' for e in ex)
pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)', lambda m: m.group(1) + block + m.group(2).lstrip('\n'), pom, flags=re.S)
open('pom.xml', 'w').write(pom)

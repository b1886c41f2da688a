#!/usr/bin/env python3
"""Dev tool. python3 scripts/unbuilt/closure.py WORKTREE KEEPFILE
Grows the keep set: runs loop.py with --keep; when only kept files fail, every unresolved name in their
errors that names a file in src/unbuilt (by file name) is brought in and added to the keep set; repeat."""
import os, re, subprocess, sys
wt, keepf = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
os.chdir(wt)
for rnd in range(15):
    r = subprocess.run(['python3', os.path.join(os.path.dirname(os.path.abspath(__file__)), 'loop.py'), wt, '--keep', keepf], capture_output=True, text=True)
    print(r.stdout.strip().split('\n')[-1], flush=True)
    log = open('target/loop.log').read()
    names = set(re.findall(r"Unresolved reference '([A-Z]\w+)'", log))
    names |= set(re.findall(r'symbol:\s+(?:class|variable) ([A-Z]\w+)', log))
    names |= set(re.findall(r'package [\w.]+\.([A-Z]\w+) does not exist', log))
    un = {}
    for root, _, fs in os.walk('src/unbuilt/java'):
        for f in fs:
            if f.endswith(('.java', '.kt')) and f != 'R.java':
                un.setdefault(f.rsplit('.', 1)[0], []).append(os.path.join(root, f))
    keep = set(l.strip() for l in open(keepf) if l.strip())
    new = []
    for n in sorted(names):
        for p in un.get(n, []):
            if p.endswith('.java') and p[:-5] + '.kt' in un.get(n, []): continue  # the .kt copy is current
            rel = p.replace('src/unbuilt/java/', '', 1)
            if rel in keep: continue
            d = 'src/main/java/' + rel
            os.makedirs(os.path.dirname(d), exist_ok=True)
            subprocess.run(['git', 'mv', '-k', p, d], check=True)
            new.append(rel)
    if not new:
        print('closure reached:', len(keep), 'kept files'); break
    with open(keepf, 'a') as f:
        for n in new: f.write(n + '\n')
    print('round', rnd, 'added', len(new), flush=True)

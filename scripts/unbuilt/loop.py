#!/usr/bin/env python3
"""Dev tool (not part of the project). Usage:
  python3 scripts/unbuilt/loop.py WORKTREE [--keep FILE] [--in PATH...]
--in PATH: move files under src/unbuilt/java/PATH (a file or folder) into src/main/java first (git mv).
Then: compile (mvn -o -q compile); every file with an error is moved back to src/unbuilt (git mv),
except those listed in the keep file (paths relative to src/main/java); repeat until green.
Full compiler output of the last run: WORKTREE/target/loop.log"""
import subprocess, re, os, sys
args = sys.argv[1:]
wt = os.path.abspath(args.pop(0)); os.chdir(wt)
keep, ins = set(), []
while args:
    a = args.pop(0)
    if a == '--keep': keep = set(l.strip() for l in open(args.pop(0)) if l.strip())
    elif a == '--in':
        while args and not args[0].startswith('--'): ins.append(args.pop(0))
def mv(src, dst):
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    subprocess.run(['git', 'mv', '-k', src, dst], check=True)
    if os.path.exists(src):  # untracked: git mv -k skips it
        os.replace(src, dst)
for p in ins:
    base = 'src/unbuilt/java/' + p
    files = [base] if os.path.isfile(base) else [os.path.join(r, f) for r, _, fs in os.walk(base) for f in fs if f.endswith(('.java', '.kt'))]
    for f in files:
        if f.endswith('/R.java'): continue
        mv(f, f.replace('src/unbuilt/java/', 'src/main/java/', 1))
keep = {'src/main/java/' + k for k in keep}
import shutil
for it in range(60):
    # compiled app classes of files moved out must not stay on the class path
    for d in ('target/classes/com/zalvono', 'target/classes/stub', 'target/kotlin-ic'):
        shutil.rmtree(d, ignore_errors=True)
    r = subprocess.run(['mvn', '-B', '-o', '-q', 'compile'], capture_output=True, text=True)
    out = r.stdout + r.stderr
    os.makedirs('target', exist_ok=True)
    open('target/loop.log', 'w').write(out)
    if r.returncode == 0:
        print('green after', it); break
    bad = set()
    for m in re.finditer(r'\[ERROR\] file://(/[^:]+\.kt):\d+', out): bad.add(m.group(1))
    for m in re.finditer(r'\[ERROR\] (/[^:\[]+\.(?:java|kt)):\[\d+', out): bad.add(m.group(1))
    bad = {os.path.relpath(b) for b in bad if '/src/main/java/' in b}
    if not bad:
        print(out[-3000:]); sys.exit(1)
    stuck = bad & keep
    for b in sorted(bad - keep):
        mv(b, b.replace('src/main/java/', 'src/unbuilt/java/', 1))
    print('iteration', it, 'moved out', len(bad - keep), 'kept files with errors:', sorted(stuck))
    if stuck and not (bad - keep):
        print('only kept files fail; errors in target/loop.log'); sys.exit(2)

#!/usr/bin/env python3
"""Dev tool. python3 scripts/unbuilt/reach.py .  Lists (target/reach.txt) every source file reached from
start-chain.txt through imports, qualified names and same-package names (comments and strings left out)."""
import os,re,sys,subprocess
os.chdir(sys.argv[1])
def strip(s):
    return re.sub(r'/\*.*?\*/|//[^\n]*|"""(?:.|\n)*?"""|"(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])\'', lambda m: '""' if m.group(0)[0] in '"\'' else ' ', s, flags=re.S)
allf={}
for base in ('src/main/java/','src/unbuilt/java/'):
    for root,_,fs in os.walk(base):
        for f in fs:
            if f.endswith(('.java','.kt')) and f!='R.java':
                p=os.path.join(root,f); allf[os.path.relpath(p,base)]=p
excl=set()
idx={}
for r in allf:
    if r in excl: continue
    if r.endswith('.java') and r[:-5]+'.kt' in allf: continue
    idx.setdefault((os.path.dirname(r),os.path.basename(r).rsplit('.',1)[0]),[]).append(r)
seed=[l.strip() for l in open('scripts/unbuilt/start-chain.txt') if l.strip()]
seen=set(seed); todo=list(seed)
while todo:
    r=todo.pop()
    if r not in allf: continue
    s=strip(open(allf[r],errors='ignore').read())
    refs=set()
    for m in re.finditer(r'^import\s+(?:static\s+)?([\w.]+)',s,re.M):
        parts=m.group(1).split('.')
        for i in range(len(parts)-1,0,-1): refs.add(('/'.join(parts[:i]),parts[i]))
    body=re.sub(r'^(import|package)[^\n]*','',s,flags=re.M)
    for m in re.finditer(r'\b((?:[a-z]\w*\.)+)([A-Z]\w*)',body):
        refs.add((m.group(1).rstrip('.').replace('.','/'),m.group(2)))
    d=os.path.dirname(r)
    for w in set(re.findall(r'\b([A-Z]\w+)\b',body)): refs.add((d,w))
    for k in refs:
        for q in idx.get(k,[]):
            if q not in seen: seen.add(q); todo.append(q)
open('target/reach.txt','w').write('\n'.join(sorted(seen))+'\n')
print(len(seen))

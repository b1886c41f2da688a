#!/usr/bin/env python3
"""Dev tool. python3 scripts/unbuilt/alltree.py WORKTREE
Moves every file of src/unbuilt/java into src/main/java (git mv), except the given R.java files and the
older copies of classes that stand twice, so one compile shows every file's errors (Kotlin errors first:
javac runs only once Kotlin is clean). Afterwards run loop.py to move the failing files back out."""
import os, subprocess, sys
wt = os.path.abspath(sys.argv[1]); os.chdir(wt)
SKIP = ('activities/SplashActivity.java', 'camera/TwoWayAudioController.java', 'models/AutoLoginManager.java',
        'svswebapi/ApiSrvInfo.java', 'tasks/NetworkTask.java', 'tasks/camera/SrvCameraListTask.java',
        'utils/FirebaseManager.java', 'views/BottomMenuListItemView.java', 'widgets/FloatingPlayerRecMoreWindow.java')
n = 0
for r, _, fs in os.walk('src/unbuilt/java'):
    for f in fs:
        p = os.path.join(r, f)
        if not f.endswith(('.java', '.kt')) or f == 'R.java' or p.endswith(SKIP) or f.endswith('.2.kt'): continue
        d = p.replace('src/unbuilt/java/', 'src/main/java/', 1)
        os.makedirs(os.path.dirname(d), exist_ok=True)
        subprocess.run(['git', 'mv', '-k', p, d], check=True); n += 1
print('moved in', n)

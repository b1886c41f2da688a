#!/usr/bin/env bash
# Android resources and AARs for a Maven build (no Android SDK, no Gradle).
#   android-resources.sh BASEDIR TARGETDIR R_PACKAGE MIN_SDK TARGET_SDK
# Reads TARGETDIR/aars-main.txt and aars-test.txt (AAR paths joined by ':', written by
# maven-dependency-plugin:build-classpath) and:
#   1. unpacks every AAR into TARGETDIR/aars/NNN-name/
#   2. unzips each AAR's classes.jar (and libs/*.jar) into TARGETDIR/classes (test AARs:
#      TARGETDIR/test-classes), so kotlinc, javac and the tests see them
#   3. runs Debian's aapt (v1) against framework-res.apk (API 29) over the app's res and every
#      AAR's res: R.java for R_PACKAGE and TARGETDIR/resources.ap_ (resources.arsc + compiled
#      XML + manifest) for Robolectric's binary resource mode
#   4. writes an R class for each library package (library code reads its own R): each nested
#      class (R.attr, R.id, ...) extends R_PACKAGE's, so the JVM finds every field there
#      (one real R.java instead of one 3 MB copy a library: javac 30 s -> a few s).
set -euo pipefail
BASE=$1 TARGET=$2 RPKG=$3 MINSDK=$4 TARGETSDK=$5
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

AARS=$TARGET/aars
GEN=$TARGET/generated-sources/r
rm -rf "$AARS" "$GEN"
mkdir -p "$AARS" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

# Resource folders left out of aapt's input: aapt v1 and framework-res API 29 cannot link them.
# aapt-excludes.txt beside this script: one glob a line, relative to TARGETDIR/aars.
EXCLUDES_FILE=$(dirname "$0")/aapt-excludes.txt

unpack() { # list-file classes-dir
  local list=$1 dest=$2 n=0
  [ -f "$list" ] || return 0
  while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    # the test list repeats the main AARs: unpack those once
    if [ "$dest" = "$TARGET/test-classes" ] && tr ':' '\n' < "$TARGET/aars-main.txt" | grep -qxF "$aar"; then continue; fi
    n=$((n + 1))
    local name dir
    name=$(basename "$aar" .aar)
    dir=$AARS/$(printf '%03d' "$n")-$name
    [ "$dest" = "$TARGET/test-classes" ] && dir=$AARS/test-$(printf '%03d' "$n")-$name
    mkdir -p "$dir"
    # native libraries (jni/) are for devices: the JVM build and tests load none
    unzip -q -o "$aar" -d "$dir" -x 'jni/*' || [ $? -eq 11 ]
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # exit code 11 = "an exclude pattern matched nothing": fine
      unzip -qq -o "$jar" -d "$dest" -x 'META-INF/versions/*' '*module-info.class' 2>/dev/null || [ $? -eq 11 ]
    done
  done < <(tr ':' '\n' < "$list")
}
unpack "$TARGET/aars-main.txt" "$TARGET/classes"
unpack "$TARGET/aars-test.txt" "$TARGET/test-classes"

# Apply the excludes (move folders/files aside so the originals stay in the unpacked AAR).
if [ -f "$EXCLUDES_FILE" ]; then
  while IFS= read -r pat; do
    case "$pat" in ''|'#'*) continue ;; esac
    for d in $AARS/$pat; do
      [ -e "$d" ] || continue
      mkdir -p "$(dirname "${d/\/res\//\/res-excluded\/}")"
      mv "$d" "${d/\/res\//\/res-excluded\/}"
      echo "aapt input: left out ${d#$AARS/}"
    done
  done < "$EXCLUDES_FILE"
fi

# aapt2-only syntax in AAR values (<id>, <macro>, repeated styleable attrs) -> aapt v1 syntax
java "$(dirname "$0")/ResFix.java" "$AARS"/[0-9]*/res

# framework-res.apk (API 29) lacks android:attr/lStar (API 31), which androidx.core's base
# values name in <declare-styleable name="ColorStateListItem">, and core's colour-state-list
# code reads R.styleable.ColorStateListItem_android_lStar. A one-attribute 'android' package
# with the real id (0x01010647 = android.R.attr.lStar) is added as a second -I.
EXT=$TARGET/framework-ext
mkdir -p "$EXT/res/values"
cat > "$EXT/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$EXT/res/values/public.xml" <<'XML'
<resources>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
cat > "$EXT/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
</resources>
XML
"$AAPT" package -f -x -M "$EXT/AndroidManifest.xml" -S "$EXT/res" -F "$EXT/framework-ext.apk"

# App res first: the first -S wins on a clash; libraries follow in Maven's order.
args=(-S "$BASE/src/main/res")
pkgs=()
for dir in "$AARS"/[0-9]*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
  fi
  # Every library package gets an R class (library code reads its own R, even with no res).
  if [ -n "$pkg" ] && [ "$pkg" != "$RPKG" ]; then pkgs+=("$pkg"); fi
done
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" -I "$EXT/framework-ext.apk" \
  "${args[@]}" "${assets[@]}" \
  --custom-package "$RPKG" \
  --min-sdk-version "$MINSDK" --target-sdk-version "$TARGETSDK" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"
set +x

# Library R classes: subclasses of the app's (whose nested classes lose 'final' for that).
RFILE=$GEN/${RPKG//.//}/R.java
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$RFILE"
types=$(sed -n 's/^    public static class \([a-z_]*\) {$/\1/p' "$RFILE")
# The app's own library packages read their R too (EXTRA_R_PACKAGES, from the pom).
pkgs+=(${EXTRA_R_PACKAGES:-})
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  {
    echo "/* Written by android-resources.sh: the resources of $RPKG.R, as aapt links them together. */"
    echo "package $pkg;"
    echo "public final class R {"
    echo "  private R() {}"
    for t in $types; do echo "  public static final class $t extends $RPKG.R.$t { private $t() {} }"; done
    echo "}"
  } > "$out"
done
echo "R classes: $RPKG (aapt) + ${#pkgs[@]} library packages"

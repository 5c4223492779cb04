#!/usr/bin/env bash
# Called by exec-maven-plugin at generate-sources (see pom.xml); can also be run by hand.
#   android-res.sh <basedir> <build dir> <android-all jar>
# 1. puts the classes of every AAR that Maven resolved onto the class path:
#    classes.jar (+ libs/*.jar) of compile/runtime AARs -> target/classes,
#    of test-only AARs -> target/test-classes
# 2. compiles src/main/res + the res of every AAR with aapt2 (Debian package aapt),
#    links them against framework-res.apk (API 29, package android-framework-res)
#    plus a stub of the framework attrs/colors/... added in API 30+ (ids read from android-all),
#    writes R.java for the app (package app.resources, which the code imports) and every AAR
#    package -> target/generated-sources/r
#    and the resource apk -> target/android/resources.ap_
# 3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$2; ANDROID_ALL=$3
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MAIN=$BASE/src/main
WORK=$OUT/android; AARS=$WORK/aar; FLAT=$WORK/flat
GEN=$OUT/generated-sources/r
mkdir -p "$WORK" "$AARS" "$FLAT" "$OUT/classes" "$OUT/test-classes/com/android/tools"
for t in aapt aapt2 unzip javap; do command -v $t >/dev/null || { echo "android-res.sh: $t missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "android-res.sh: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }

T0=$(date +%s%N); ms() { echo $(( ($(date +%s%N) - T0) / 1000000 ))ms; }
# ---- 1. AAR classes ---------------------------------------------------------------------------
# target/android/aars.txt is written by maven-dependency-plugin:list (lines g:a:aar:v:scope:/path)
# When the set of AARs changes, start target/classes and target/test-classes afresh (no stale classes).
SET=$( (grep ':aar:' "$WORK/aars.txt" || true) | sed 's/^ *//; s/:\/.*//' | sort)
if [ "$SET" != "$(cat "$WORK/aar-set.txt" 2>/dev/null)" ]; then
  rm -rf "$OUT/classes" "$OUT/test-classes"; mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools"
  printf '%s\n' "$SET" > "$WORK/aar-set.txt"
fi
LIBS=()   # "name|dir" in Maven's order (direct deps first)
while read -r line; do
  spec=${line%%:/*}; path=/${line#*:/}; path=${path%% *}
  IFS=: read -r g a t v scope <<<"$spec"
  [ "$t" = aar ] || continue
  name=$g.$a-$v; dir=$AARS/$name
  if [ ! -f "$dir/.done" ] || [ "$path" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$path" -d "$dir"; touch "$dir/.done"
  fi
  dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
  stamp=$dest/META-INF/aar-stamps/$name
  if [ ! -f "$stamp" ]; then
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$dest"
    done
    mkdir -p "$(dirname "$stamp")"; touch "$stamp"
  fi
  LIBS+=("$name|$dir")
done < <( (grep ':aar:' "$WORK/aars.txt" || true) | sed 's/^ *//')
echo "android-res.sh: classes of ${#LIBS[@]} AARs in place ($(ms))"

if [ ! -f "$MAIN/AndroidManifest.xml" ]; then
  echo "android-res.sh: no $MAIN/AndroidManifest.xml: resources, R classes and test_config.properties skipped"
  exit 0
fi
# ---- 2a. stub for framework resources newer than API 29 ----------------------------------------
STUB=$WORK/android-stub.apk
if [ ! -f "$STUB" ] || [ "$ANDROID_ALL" -nt "$STUB" ]; then
  rm -rf "$WORK/stub"; mkdir -p "$WORK/stub/res/values"
  # public framework resources of API 29 (what framework-res.apk has) ...
  aapt dump resources "$FW" | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([a-z]*\/[^:]*\): flags=0x4.*/\1/p' > "$WORK/stub/fw29.txt"
  # ... and of the android-all that Robolectric runs (android.R$<type> constants)
  TYPES="attr color dimen style drawable string integer bool id layout anim animator interpolator array fraction"
  javap -cp "$ANDROID_ALL" -constants $(for t in $TYPES; do printf 'android.R$%s ' $t; done) > "$WORK/stub/R.javap"
  awk -v FW="$WORK/stub/fw29.txt" '
    BEGIN { while ((getline l < FW) > 0) have[l] = 1; print "<resources>" }
    /^public final class android.R\$/ { t = $4; sub(/.*\$/, "", t); next }
    /public static final int [A-Za-z0-9_]+ = -?[0-9]+;/ {
      n = $5; id = $7; sub(/;/, "", id); if (t == "style") gsub(/_/, ".", n)
      if ((t "/" n) in have) next
      if (t == "attr") printf "  <attr name=\"%s\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n", n
      else if (t == "color" || t == "drawable") printf "  <%s name=\"%s\">#00000000</%s>\n", t, n, t
      else if (t == "dimen") printf "  <dimen name=\"%s\">0dp</dimen>\n", n
      else if (t == "style") printf "  <style name=\"%s\" parent=\"\"/>\n", n
      else if (t == "string") printf "  <string name=\"%s\">x</string>\n", n
      else if (t == "integer") printf "  <integer name=\"%s\">0</integer>\n", n
      else if (t == "bool") printf "  <bool name=\"%s\">false</bool>\n", n
      else if (t == "fraction") printf "  <fraction name=\"%s\">0%%</fraction>\n", n
      else if (t == "array") printf "  <array name=\"%s\"/>\n", n
      else printf "  <item type=\"%s\" name=\"%s\">@null</item>\n", t, n
      printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, (id < 0 ? id + 4294967296 : id)
    }
    END { print "</resources>" }' "$WORK/stub/R.javap" > "$WORK/stub/res/values/stub.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$WORK/stub/AndroidManifest.xml"
  # aapt (v1) -x builds a package with id 0x01, which aapt2 refuses to build
  aapt package -f -x -M "$WORK/stub/AndroidManifest.xml" -S "$WORK/stub/res" -F "$STUB.tmp"
  mv "$STUB.tmp" "$STUB"
  echo "android-res.sh: framework stub with $(grep -c '<public' "$WORK/stub/res/values/stub.xml") resources of API 30+ ($(ms))"
fi

# ---- 2b. compile AAR res and app res, link ----------------------------------------------------
RES_ARGS=(); PKGS=(); ASSETS=()
for ((i=${#LIBS[@]}-1; i>=0; i--)); do          # deepest dependency first: later -R wins
  name=${LIBS[$i]%%|*}; dir=${LIBS[$i]#*|}
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -s "$dir/R.txt" ] && PKGS+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$FLAT/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$FLAT/$name.zip"
    RES_ARGS+=(-R "$FLAT/$name.zip")
  fi
  [ -d "$dir/assets" ] && ASSETS+=(-A "$dir/assets")
done
rm -f "$FLAT/app.zip"
if [ -d "$MAIN/res" ]; then aapt2 compile --dir "$MAIN/res" -o "$FLAT/app.zip"; RES_ARGS+=(-R "$FLAT/app.zip"); fi
[ -d "$MAIN/assets" ] && ASSETS=(-A "$MAIN/assets" "${ASSETS[@]}")
EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)")
rm -rf "$GEN"; mkdir -p "$GEN"
aapt2 link -o "$WORK/resources.ap_" -I "$FW" -I "$STUB" --manifest "$MAIN/AndroidManifest.xml" \
  --auto-add-overlay "${RES_ARGS[@]}" "${ASSETS[@]}" --java "$GEN" --custom-package app.resources "${EXTRA[@]}"

# ---- 3. Robolectric build-system properties -----------------------------------------------------
APP_PKG=$(grep -o 'package="[^"]*"' "$MAIN/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MAIN/AndroidManifest.xml
android_merged_resources=$MAIN/res
android_merged_assets=$MAIN/assets
android_resource_apk=$WORK/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-res.sh: $WORK/resources.ap_ and R for $APP_PKG + ${#PKGS[@]} AAR packages ($(ms))"

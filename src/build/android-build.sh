#!/bin/bash
# Android resource/AAR step for a plain Maven build (no Android SDK, no Gradle), run by
# exec-maven-plugin in generate-sources (see pom.xml). Needs: bash, unzip, aapt (Debian, v1).
#
#  1. unpacks every AAR (main and test) into target/aars/{main,test}/<artifactId>-<version>/
#     and extracts its classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes
#     (maven-dependency-plugin cannot unpack *.aar: "Unknown archiver type: No such archiver: 'aar'")
#  2. runs aapt over src/main/res + every AAR's res/ (+ assets), producing
#       - target/generated-sources/r/**/R.java with constant ids, for the app package and for every
#         library whose AAR has a non-empty R.txt (library classes reference <lib package>.R,
#         which AARs do not ship)
#       - target/resources.ap_ (resources.arsc, compiled XML, binary manifest, assets) used by
#         Robolectric's binary resources mode via com/android/tools/test_config.properties
#
# usage: android-build.sh <aapt> <framework-res.apk> <basedir> <builddir> <main-aars> <test-aars>
#   <main-aars>/<test-aars>: files written by dependency:build-classpath (includeTypes=aar):
#   ':'-separated AAR paths in Maven resolution order (direct deps before transitive ones, i.e.
#   consumers before the libraries they depend on -> the right aapt overlay precedence, since
#   for aapt1 the left-most -S wins).
set -euo pipefail
shopt -s nullglob
AAPT=$1 FRAMEWORK=$2 BASE=$3 OUT=$4 MAIN_LIST=$5 TEST_LIST=$6

MANIFEST="$BASE/src/main/AndroidManifest.xml"
RES="$BASE/src/main/res"
ASSETS="$BASE/src/main/assets"
GEN="$OUT/generated-sources/r"
APK="$OUT/resources.ap_"

mkdir -p "$OUT/tmp"   # java.io.tmpdir of the forked test JVM (see surefire argLine)

# one AAR path per line (the build-classpath file has no trailing newline: add one, or `read`
# silently drops the last AAR)
read_list() { if [ -s "$1" ]; then { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; fi; }

# ---------------------------------------------------------------- 1. AARs
unpack() {   # <list-file> <kind> <classes-dir>
  # the stamp lives inside the class dir it describes: deleting that dir re-triggers extraction
  local list=$1 kind=$2 classes=$3 stamp="$3/.aar-$2.stamp" f d j sig
  sig="$(read_list "$list" | sort)|$(sha1sum "$0" | cut -c1-40)"
  if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$sig" ]; then
    local missing=0
    while read -r f; do
      [ -d "$OUT/aars/$kind/$(basename "$f" .aar)" ] || missing=1
    done < <(read_list "$list")
    if [ $missing = 0 ]; then return 0; fi
  fi
  # first run or the AAR set changed: start from clean dirs so no stale library classes survive
  # (the compiler plugin then recompiles the module because its .class files are gone)
  echo "android-build: extracting $kind AARs"
  rm -rf "${OUT:?}/aars/$kind" "$classes"
  mkdir -p "$OUT/aars/$kind" "$classes"
  while read -r f; do
    d="$OUT/aars/$kind/$(basename "$f" .aar)"
    unzip -q -o "$f" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt1 does not know aapt2's <id name="x"/> values tag ("Found tag id where item is
      # expected"; lifecycle >= 2.3, savedstate >= 1.1, ...): rewrite it to <item type="id">
      { grep -rlZ --include='*.xml' '<id ' "$d/res" || true; } \
        | xargs -0 -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g'
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -n "$j" -d "$classes"; fi
    done
  done < <(read_list "$list")
  echo "$sig" > "$stamp"
}
unpack "$MAIN_LIST" main "$OUT/classes"
unpack "$TEST_LIST" test "$OUT/test-classes"

# ---------------------------------------------------------------- 2. aapt
res_args=(-S "$RES")
asset_args=()
inputs=("$MANIFEST" "$RES")
if [ -d "$ASSETS" ]; then asset_args+=(-A "$ASSETS"); inputs+=("$ASSETS"); fi
pkgs=()
while read -r f; do
  d="$OUT/aars/main/$(basename "$f" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then asset_args+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  fi
done < <(read_list "$MAIN_LIST")
pkgs+=("net.taltaria.lottery")   # the base library's own R, with the app's ids
extra_args=()
if [ ${#pkgs[@]} -gt 0 ]; then extra_args=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi

# up-to-date check: skipping aapt keeps the R.java timestamps, so javac is not re-run needlessly
STAMP="$OUT/aapt.stamp"
sig="$(read_list "$MAIN_LIST")|${pkgs[*]}|$AAPT|$FRAMEWORK|$(sha1sum "$0" | cut -c1-40)"
if [ -f "$APK" ] && [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$sig" ] \
   && [ -z "$(find "${inputs[@]}" -newer "$STAMP" -print -quit)" ]; then
  exit 0
fi

rm -rf "$GEN" "$APK" "$STAMP"
mkdir -p "$GEN"
echo "android-build: aapt package (${#pkgs[@]} library R classes)"
"$AAPT" package -f -m \
  --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  "${extra_args[@]}" \
  -F "$APK"
echo "$sig" > "$STAMP"

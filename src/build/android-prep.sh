#!/usr/bin/env bash
# Android resource/AAR step for a Maven build (no Gradle, no Android SDK).
#  1. unzips every AAR Maven resolved; classes.jar + libs/*.jar -> target/classes
#     (test-only AARs, e.g. androidx.test:monitor from Robolectric -> target/test-classes)
#  2. runs Debian's aapt (v1): R.java for the app and every library package with resources,
#     and a resources apk (target/android/resources.ap_) for Robolectric
#
# usage (working dir = project dir): src/build/android-prep.sh <build-dir>
# inputs written by maven-dependency-plugin:build-classpath, ':'-separated, in Maven's order:
#   <build-dir>/android/aars-main.txt (compile scope)   <build-dir>/android/aars-test.txt (all scopes)
set -euo pipefail

T=${1:-target}
AND="$T/android"
GEN="$T/generated-sources/aapt"
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$AND/aar" "$GEN"
mkdir -p "$AND/aar" "$GEN" "$T/classes" "$T/test-classes"

# one path a line (build-classpath writes no trailing newline)
split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# unpack <aar> <dir> <classes-dir>
unpack() {
  local aar=$1 dir=$2 classes=$3 jar
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
}

LIB_A_ARGS=()
S_ARGS=()   # -S per library res folder, in Maven's order (first wins on conflicts)
PKGS=()     # --extra-packages: every library package that has resources (non-empty R.txt)
n=0
while read -r aar; do
  # numbered dirs: artifactIds repeat across groups (android.arch.core:runtime, android.arch.lifecycle:runtime)
  n=$((n + 1)); dir="$AND/aar/$(printf %03d $n)-$(basename "$aar" .aar)"
  unpack "$aar" "$dir" "$T/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then S_ARGS+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then LIB_A_ARGS+=(-A "$dir/assets"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    [[ " ${PKGS[*]} " == *" $pkg "* ]] || PKGS+=("$pkg")
  fi
done < <(split "$AND/aars-main.txt")

while read -r aar; do
  n=$((n + 1))
  grep -qxF "$aar" <(split "$AND/aars-main.txt") ||
    unpack "$aar" "$AND/aar/$(printf %03d $n)-test-$(basename "$aar" .aar)" "$T/test-classes"
done < <(split "$AND/aars-test.txt")

CMD=(aapt package -f -m --auto-add-overlay
  -M "$MANIFEST"
  -I "$FRAMEWORK_RES"
  -S "$APP_RES" "${S_ARGS[@]}"
  "${LIB_A_ARGS[@]}"
  -J "$GEN"
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
  -F "$AND/resources.ap_")
printf '%q ' "${CMD[@]}" > "$AND/aapt-command.txt"
"${CMD[@]}"

echo "android-prep: $(split "$AND/aars-test.txt" | wc -l) AARs, $((${#S_ARGS[@]} / 2)) library res dirs, ${#PKGS[@]} library R packages + the app -> $AND/resources.ap_"

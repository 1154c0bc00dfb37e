#!/bin/bash
# Unpacks the Android libraries (aars) onto the class paths and builds the resource table with
# Debian's aapt: R.java for com.driver and for each library package whose code reads its own R,
# and target/resources.ap_, which Robolectric loads (see src/test/filtered-resources).
# Usage: android-res.sh target/aars.txt target/test-aars.txt
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

IFS=: read -r -a AARS < "$1" || true
IFS=: read -r -a TEST_AARS < "$2" || true

# A new set of libraries starts from nothing, so no class of an old version lingers.
if ! cmp -s "$1" $T/aars.stamp; then
  rm -rf $T/aar $T/classes $T/test-classes
  cp "$1" $T/aars.stamp
fi
mkdir -p $T/aar $T/classes $T/test-classes $T/res-ids/values $T/generated-sources/r

unpack() { # aar, classes dir
  local name dir
  name=$(basename "$1" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither aapt2's <id/> tags nor a format on redefined android: attrs,
      # nor fraction dimens.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    fi
  fi
}

RES_ARGS=()
PACKAGES=()
for aar in "${AARS[@]}"; do
  [ -n "$aar" ] || continue
  unpack "$aar" $T/classes
  dir=$T/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  path=${pkg//./\/}
  if [ -f "$dir/classes.jar" ] && { unzip -p "$dir/classes.jar" || true; } | grep -aq "$path/R\\$"; then
    PACKAGES+=("$pkg")
  elif grep -rqs "import $pkg\\.R;" src/main/java stubs; then
    PACKAGES+=("$pkg")
  fi
done
for aar in "${TEST_AARS[@]}"; do
  [ -n "$aar" ] || continue
  unpack "$aar" $T/test-classes
done

# Every id name any layout or value file uses, so forward @id references resolve.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  find src/main/res $T/aar/*/res -name '*.xml' -print0 2>/dev/null \
    | xargs -0 grep -ohE '@\+?id/[A-Za-z0-9_.]+' | sed -E 's#@\+?id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > $T/res-ids/values/ids.xml

ASSETS=()
if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
EXTRA=$(IFS=:; echo "${PACKAGES[*]}" | tr ' ' ':')

rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" -S $T/res-ids "${ASSETS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_

#!/usr/bin/env bash
# Android resources + AAR classes for a Maven/Robolectric build. Called by exec-maven-plugin
# (phase generate-sources) after dependency:build-classpath wrote the AAR lists:
#   android-res.sh <basedir> <build-dir> <app-package> <packages-with-checked-in-R, colon-separated>
#   <build-dir>/aar/main.txt   AAR files of the app          (scope runtime)
#   <build-dir>/aar/test.txt   AAR files incl. test-only ones (scope test)
# 1. installs Debian's aapt + framework-res.apk when missing (root only)
# 2. unpacks each AAR to <build-dir>/aar/<name>/, patches res for aapt v1, and unzips its
#    classes.jar (+ libs/*.jar) into <build-dir>/classes (test-only AARs: <build-dir>/test-classes)
# 3. one aapt run: R.java for the app + every library whose classes use their R (but not the
#    checked-in ones) into <build-dir>/generated-sources/r, and <build-dir>/resources.ap_
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3; NO_R=${4:-}
FW=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FW" ] || ! command -v unzip >/dev/null 2>&1; then
  PKGS="aapt android-framework-res unzip"
  if [ "$(id -u)" != 0 ]; then echo "android-res: install Debian packages: $PKGS" >&2; exit 1; fi
  echo "android-res: installing $PKGS" >&2
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -q $PKGS >&2 || { apt-get update -q >&2 && apt-get install -y -q $PKGS >&2; }
fi

cd "$BASE"
AARDIR=$OUT/aar
RGEN=$OUT/generated-sources/r
mkdir -p "$AARDIR" "$OUT/classes" "$OUT/test-classes"

# Nothing changed since the last run: keep everything (R.java untouched => no recompile).
STAMP=$AARDIR/.stamp
if [ -f "$STAMP" ] && [ -f "$OUT/resources.ap_" ] && [ -f "$OUT/classes/.aar-classes" ] \
   && [ -z "$(find src/main/res stubs/res src/main/assets src/main/AndroidManifest.xml pom.xml "$0" \
              "$AARDIR/main.txt" "$AARDIR/test.txt" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  exit 0
fi

# AAR res is written for aapt2; aapt v1 rejects three forms seen in these libraries:
#  <id name="x"/>                        -> <item type="id" name="x"/>  (lifecycle 2.3.1, savedstate 1.1.0)
#  <attr format=".." name="android:x"/>  -> <attr name="android:x"/>    (constraintlayout 2.0.1)
#  forward reference ="@id/x" in layouts -> ="@+id/x"                   (material 1.4.0)
fix_res() {
  [ -d "$1/res" ] || return 0
  find "$1/res" -name '*.xml' -not -path '*/values*/*' -print0 \
    | xargs -0 -r perl -pi -e 's{="\@id/}{="\@+id/}g'
  find "$1/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr\b([^>]*?)\bname="android:([^"]+)"([^>]*)>}{my($a,$n,$b)=($1,$2,$3);
      $a=~s/\s*format="[^"]*"//; $b=~s/\s*format="[^"]*"//; "<attr$a name=\"android:$n\"$b>"}ge;'
}

unpack() { # $1=aar file, $2=classes dir; prints the unpacked dir
  local d=$AARDIR/$(basename "$1" .aar) j
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && unzip -qo "$1")
    fix_res "$d"
    touch "$d/.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  echo "$d"
}

LIB_RES=(); LIB_ASSETS=(); EXTRA=()
for aar in $(tr ':' '\n' < "$AARDIR/main.txt"); do
  d=$(unpack "$aar" "$OUT/classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then LIB_RES+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then LIB_ASSETS+=(-A "$d/assets"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # R for a library only if its classes use <pkg>/R$... (grep -c, not -q: -q + pipefail = SIGPIPE)
  if [ -s "$d/R.txt" ] && [[ ":$NO_R:$APP_PKG:" != *":$pkg:"* ]] \
     && [ "$(unzip -p "$d/classes.jar" '*.class' 2>/dev/null | grep -acF "${pkg//.//}/R\$" || true)" -gt 0 ]; then
    EXTRA+=("$pkg")
  fi
done
touch "$OUT/classes/.aar-classes"
# Test-only AARs (androidx.test:monitor, androidx.test:core, ...): classes only, test class path.
for aar in $(tr ':' '\n' < "$AARDIR/test.txt"); do
  grep -qF "$aar" "$AARDIR/main.txt" || unpack "$aar" "$OUT/test-classes" >/dev/null
done

# aapt v1 aborts with "First type is not attr!" unless type 0x01 is attr or empty. When the app's
# public.xml pins attr elsewhere (0x7f04xxxx for the checked-in androidx.cardview.R), every other
# type must get a pinned type id as well, or aapt puts it into 0x01. So pin one dummy entry
# ("zz_type_pin" = @null) of each type the app does not pin itself, into free type ids >= 0x02
# (an unpinned attr then lands in 0x01 by itself).
PINS=$OUT/android-pins
rm -rf "$PINS"; mkdir -p "$PINS/values"
APP_RES=(-S src/main/res)
if [ -d stubs/res ]; then APP_RES+=(-S stubs/res); fi
pub=$(cat src/main/res/values*/public.xml 2>/dev/null || true)
if grep -q '<public ' <<<"$pub"; then
  used=$(grep -o 'id="0x7f[0-9a-fA-F][0-9a-fA-F]' <<<"$pub" | cut -c9-10 | tr 'A-F' 'a-f' | sort -u)
  pinned=$(grep -o 'type="[a-z]*"' <<<"$pub" | cut -d'"' -f2 | sort -u)
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    slot=2
    for ty in anim animator array bool color dimen drawable font fraction id integer interpolator \
              layout menu mipmap plurals raw string style transition xml; do
      if grep -qx "$ty" <<<"$pinned"; then continue; fi
      while grep -qx "$(printf '%02x' $slot)" <<<"$used"; do slot=$((slot+1)); done
      printf '  <item type="%s" name="zz_type_pin">@null</item>\n' "$ty"
      printf '  <public type="%s" name="zz_type_pin" id="0x7f%02x0000"/>\n' "$ty" $slot
      slot=$((slot+1))
    done
    echo '</resources>'
  } > "$PINS/values/type_pins.xml"
  APP_RES+=(-S "$PINS")
fi
APP_ASSETS=(); if [ -d src/main/assets ]; then APP_ASSETS=(-A src/main/assets); fi

rm -rf "$RGEN"; mkdir -p "$RGEN"
EXTRA_PKGS=$(IFS=:; echo "${EXTRA[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${APP_RES[@]}" "${LIB_RES[@]}" "${APP_ASSETS[@]}" "${LIB_ASSETS[@]}" \
  -I "$FW" -J "$RGEN" -F "$OUT/resources.ap_" --output-text-symbols "$OUT" \
  ${EXTRA_PKGS:+--extra-packages "$EXTRA_PKGS"}
touch "$STAMP"

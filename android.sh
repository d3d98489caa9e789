#!/usr/bin/env bash
# Unpacks the support library's aars onto the classpaths and makes R and the resource package
# with Debian's aapt (run by Maven in generate-sources, from the project's folder).
set -eu
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
t=target
rm -rf $t/aar $t/generated-sources/aapt
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/aapt
res=() pkgs=() n=0
for aar in $(tr ':' ' ' < $t/test-aars.txt); do
  n=$((n + 1)) d=$t/aar/$n
  unzip -qo "$aar" -d $d
  out=$t/test-classes
  # Robolectric's own test-only aars stay out of aapt and the main classes.
  if tr ':' '\n' < $t/aars.txt | grep -qxF "$aar"; then
    out=$t/classes
    [ -n "$(ls -A $d/res 2>/dev/null)" ] && res+=(-S $d/res)
    [ -s $d/R.txt ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)")
  fi
  for jar in $d/classes.jar $d/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $t/generated-sources/aapt -F $t/app.ap_ \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"

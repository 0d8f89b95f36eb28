#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path and has no aapt.
# It unpacks each AAR copied to target/aar, puts its classes.jar and libs/*.jar into
# target/classes, packages the app's resources with every AAR's res/ through Debian's aapt into
# target/app.ap_ (the resource apk Robolectric loads), and compiles the libraries' R classes.
# aapt 1 rejects a few newer library resource forms, so copies of them are fixed first.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target X=target/aar-x C=target/classes R=target/r
if [ -f $T/app.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml build -newer $T/app.ap_)" ]; then exit 0; fi
rm -rf $X $R && mkdir -p $X $C $R target/test-classes/com/android/tools
res=() pkgs=()
for aar in target/aar/*/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $C; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# android:lStar and @android:color/system_* are newer than the framework aapt builds against.
rm -rf $X/material-*/res/*-v3[1-9] $X/material-*/res/*-v[4-9][0-9]
find $X -path '*/res/values*/*.xml' | xargs perl -0pi -e '
  s#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
  s#<attr format="[^"]*" (name="android:[^"]*")#<attr $1#g;
  s#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" name="$1">$2</item>#g;
  s#\s*<attr name="android:lStar"\s*/>##g if m#<declare-styleable name="ColorStateListItem">#;'
# <macro> definitions are dropped and each value put where @macro/ names it.
perl -0 -e 'while (<>) { $m{$1} = $2 while m#<macro name="([^"]*)">([^<]*)</macro>#g } print map { "$_\t$m{$_}\n" } keys %m' \
  $(find $X -path '*/res/values*/*.xml') > target/macros.tsv
find $X -path '*/res/*.xml' | xargs perl -0pi -e '
  BEGIN { local $/ = "\n"; open F, "target/macros.tsv"; while (<F>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
  s#\s*<macro name="[^"]*">[^<]*</macro>##g; s#\@macro/([\w.]+)#$m{$1}#g; '
find $X -path '*/res/layout*/*.xml' | xargs sed -i 's#"@id/#"@+id/#g'
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/app.ap_ -J $R --extra-packages "$extra"
rm $R/com/cylelin/scanner/R.java
# ColorStateListInflaterCompat reads ColorStateListItem_android_lStar: the field comes back in every R.
find $R -name R.java | xargs perl -0pi -e '
  if (s#(ColorStateListItem = \{[^}]*?0x0101031f,)#$1 0x01010647,#) {
    s#(ColorStateListItem_\w+ = )(\d+)#$1 . ($2 >= 2 ? $2 + 1 : $2)#ge;
    s#(\n(\s*)public static (?:final )?int ColorStateListItem_android_alpha = 1;)#$1\n$2public static final int ColorStateListItem_android_lStar = 2;#;
  }'
find $R -name R.java > target/r.txt && javac -nowarn -encoding UTF-8 -d $C @target/r.txt
printf 'android_resource_apk=%s\nandroid_custom_package=com.cylelin.scanner\n' $T/app.ap_ > target/test-classes/com/android/tools/test_config.properties

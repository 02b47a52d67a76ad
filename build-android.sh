#!/usr/bin/env bash
# Unpack AARs, put their classes on the class path, run aapt 1 over app + library res,
# write R.java for the app and every library package, point Robolectric at the resource apk.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/rtxt" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/rtxt" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=()
for aar in "$T"/aars/all/*.aar; do
  n=$(basename "$aar" .aar); d="$T/aar/$n"
  unzip -q -o "$aar" -d "$d"
  # compile/runtime AARs -> target/classes (javac + surefire); test-only AARs -> target/test-classes
  if [ -f "$T/aars/main/$n.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
  if [ -d "$d/res" ]; then
    # resources for API >= 30 may use framework resources that the API-29 framework-res lacks
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
      -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
    # aapt2-only syntax: <id name/>, format= on android: attrs, percent dimens
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    # aapt 1 has no forward @id references
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && cat "$d/R.txt" >> "$T/rtxt/$pkg"
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -m -J "$T/generated-sources/r" --output-text-symbols "$T" -F "$T/resources.ap_"
# R.java per library package: the names in its R.txt with the merged ids from target/R.txt
for f in "$T"/rtxt/*; do
  pkg=$(basename "$f"); dir="$T/generated-sources/r/${pkg//.//}"; mkdir -p "$dir"
  awk -v pkg="$pkg" 'NR == FNR { merged[$2 " " $3] = $0; next }
    !(($2 " " $3) in merged) || seen[$2 " " $3]++ { next }
    { $0 = merged[$2 " " $3]; v = $0; sub(/^[^{]*/, "", v)
      body[$2] = body[$2] "    public static " $1 " " $3 " = " ($1 == "int" ? $4 : v) ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]; print "}" }' \
    "$T/R.txt" "$f" > "$dir/R.java"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixvirix.app
PROPS

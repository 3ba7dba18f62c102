#!/bin/bash
# Stages the sources that are in the build into $1 (target/staged-sources): every file under
# src/main/java except activity/R.java (aapt makes R) and the files named in build-excludes.txt
# (see the README: classes that nothing calls and that cannot compile).
set -e
cd "$(dirname "$0")/.."
out="$1"
rm -rf "$out"
mkdir -p "$out"
excl=$(mktemp)
grep -v '^\s*#' build-excludes.txt | sed '/^\s*$/d' > "$excl" || true
(cd src/main/java && find . -name '*.java' | sed 's|^\./||') | while read -r f; do
  case "$f" in
    com/braritra/activity/R.java) continue ;;
  esac
  if grep -qxF "$f" "$excl"; then
    continue
  fi
  mkdir -p "$out/$(dirname "$f")"
  cp "src/main/java/$f" "$out/$f"
done
rm -f "$excl"

#!/usr/bin/env bash
# 替身扫描主机：以本目录 sane/ 的配置在 127.0.0.1:6566 启动 saned（虚拟扫描仪 test:0、test:1）
dir=$(cd "$(dirname "$0")" && pwd)
if ! (exec 3<>/dev/tcp/127.0.0.1/6566) 2>/dev/null; then
    SANE_CONFIG_DIR="$dir/sane" saned -l -D -b 127.0.0.1
fi
for _ in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/6566) 2>/dev/null && exit 0
    sleep 0.1
done
echo "saned did not start" >&2
exit 1
